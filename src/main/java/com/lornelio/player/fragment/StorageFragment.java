/*
 * Shows the device's storage volumes, except paths containing the primary emulated one, as a
 * single sideways-scrolling row with total and free size. A final entry with path "-1" and empty
 * sizes is always appended. onCreateView builds the list synchronously through StorageUtil and
 * hands it to StorageAdapter. The host activity must implement OnFragmentInteractionListener and
 * receives the adapter's left and right focus-edge events. The host can change the adapter's
 * selection through setClearFocus, recyleViewNotFousce, recyleViewHasFousce and restorePos;
 * setClearFocus only has an effect if called before the view is created.
 */
package com.lornelio.player.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lornelio.player.R;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.StorageAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.StorageBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.util.StorageUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageFragment extends BaseFragment {
    private static final String TAG = StorageFragment.class.getSimpleName();

    /**
     * When true at the time initAdapter runs, the adapter's position is not set to 0.
     */
    private boolean isClearFocus;
    private RecyclerView mRecyclerView;
    /**
     * Reused across view creations. getAllStorgePath returns this same instance, so the adapter
     * holds it directly.
     */
    private List<StorageBean> storageBeens = new ArrayList<>();
    private StorageAdapter storageAdapter;
    private ProgressBar mProgressBar;
    private OnFragmentInteractionListener mListener;

    public static StorageFragment newInstance() {
        return new StorageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        List<StorageBean> mList = getAllStorgePath();
        initAdapter(mList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws, so every host must
        // implement it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //init: Adapter
    private void initAdapter(List<StorageBean> mList) {

        // A one-span grid laid out horizontally gives a single row that scrolls sideways.
        GridLayoutManager laymanger = new GridLayoutManager(getActivity(), 1);
        laymanger.setOrientation(LinearLayoutManager.HORIZONTAL);   //水平划动
        mRecyclerView.setLayoutManager(laymanger);
        storageAdapter = new StorageAdapter(getActivity(), mList);
        storageAdapter.setOnItemClickListener(new StorageAdapter.onPlayClickListener() {
            @Override
            public void onItemClick(StorageBean obj) {

            }
        });

        storageAdapter.setOnItemFocusChangeListener(new StorageAdapter.onFocusChangeListener() {


            @Override
            public void onItemLeftFocusChange(boolean b) {
                // mListener is null after onDetach; focus callbacks then go nowhere.
                if (mListener != null) {
                    mListener.onStorageFragment2Left(b);
                }
            }

            @Override
            public void onItemRightFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onStorageFragment2Right(b);
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        if (!isClearFocus) {
            storageAdapter.setmPos(0);
        }
        mRecyclerView.setAdapter(storageAdapter);

        // The list is built before initAdapter runs, so the progress bar is visible only until the
        // adapter is attached.
        mProgressBar.setVisibility(View.GONE);
    }

    public void setClearFocus(boolean isClearFocus) {
        this.isClearFocus = isClearFocus;
    }


    private List<StorageBean> getAllStorgePath() {
        // onCreateView runs again when the view is recreated, so the list is built afresh.
        storageBeens.clear();
        List<StorageInfo> mList = StorageUtil.listAvaliableStorage(getActivity());
        Log.e("mList", mList.size() + "");
        for (int i = 0; i < mList.size(); i++) {
            // Volumes whose path contains "/storage/emulated/0" are left out; every other reported
            // volume gets a row.
            if (!mList.get(i).path.contains("/storage/emulated/0")) {
                NumberFormat ddf1 = NumberFormat.getNumberInstance();
                ddf1.setMaximumFractionDigits(2);
                // The division is done in float and formatted with at most two fraction digits in
                // the default locale. For example, 15000 gives 14.6484, which shows as "14.65GB",
                // and 30720 shows as "30GB".
                String v = ddf1.format((float) StorageUtil.getTotalSize(mList.get(i).path) / 1024);
                Log.e("总共--", v + "GB");
                ddf1.setMaximumFractionDigits(2);
                String s = ddf1.format((float) StorageUtil.getAvailableSize(mList.get(i).path) / 1024);
                Log.e("剩余--", s + "GB");
                StorageBean store = new StorageBean();
                store.path = mList.get(i).path;
                store.blockSize = v + "GB";
                store.aliveSize = s + "GB";
                store.type = "";
                storageBeens.add(store);
            }
        }

        // Appended on every call, so the adapter's list is never empty. With no other volumes it
        // holds only this entry.
        StorageBean storageBean = new StorageBean();
        storageBean.aliveSize = "";
        storageBean.blockSize = "";
        storageBean.path = "-1";
        storageBean.type = "";
        storageBeens.add(storageBean);

        return storageBeens;
    }


    public void recyleViewNotFousce() {
        if (storageAdapter != null) {
            // The adapter position becomes -1, outside the list's indexes. All three focus methods
            // do nothing before initAdapter has created the adapter.
            storageAdapter.setmPos(-1);
        }
    }

    public void recyleViewHasFousce() {
        if (storageAdapter != null) {
            // notifyDataSetChanged redraws the rows with the restored position. restorePos below
            // restores it without forcing a redraw.
            storageAdapter.restorePos();
            storageAdapter.notifyDataSetChanged();
        }
    }

    public void restorePos() {
        if (storageAdapter != null) {
            storageAdapter.restorePos();
        }
    }

    /**
     * Implemented by the host activity, which onAttach enforces. Focus callbacks stop after
     * onDetach clears the reference.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * from storageFragment onLeftDPad
         **/
        void onStorageFragment2Left(boolean hasFocus);

        /**
         * from storageFragment onRightDPad
         **/
        void onStorageFragment2Right(boolean hasFocus);
    }
}
