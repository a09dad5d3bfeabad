/*
 * Shows the menu for adding an SMB share and routes each choice. initAdapter sets a breadcrumb and
 * fills the list from SmbData.getSambaMenuList. Type 0 starts SambaSearchActivity from this
 * fragment with request code 1000, type 1 creates an AddSambaDialog, and any other type shows a
 * not-yet-available toast. When a started activity returns RESULT_OK, onActivityResult sets
 * RESULT_OK on the host activity and finishes it, passing the success back one more screen.
 */
package com.lornelio.player.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.player.R;
import com.lornelio.player.activity.SambaSearchActivity;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.SambaAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.dialog.AddSambaDialog;
import com.lornelio.player.util.SmbData;

public class SambaFragment extends BaseFragment {

    private static final String TAG = SambaFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private SambaAdapter sambaShareAdapter;
    private SambaAdapter.onFocusChangeListener mListener;

    private RelativeLayout mSmbNavLayout;
    private TextView mSmbNavTextView;
    private TextView mNothingSmbTextView;
    private ProgressBar mProgress;

    /**
     * Static, and setSort writes to it through this, so the last value set applies to every
     * instance.
     */
    private static int mSort;

    public static SambaFragment newInstance() {
        return new SambaFragment();
    }

    public void setSort(int mSort) {
        this.mSort = mSort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samba, container, false);
        mSmbNavLayout = (RelativeLayout) view.findViewById(R.id.layout_smb_nav);
        mSmbNavTextView = (TextView) view.findViewById(R.id.tv_smb_nav);
        mNothingSmbTextView = (TextView) view.findViewById(R.id.nothing_smb);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.samba_listView);
        initAdapter();
        return view;
    }

    private void initAdapter() {
        RecyclerView.LayoutManager laymanger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(laymanger);
        mSmbNavLayout.setVisibility(View.VISIBLE);
        mNothingSmbTextView.setVisibility(View.GONE);

        mSmbNavTextView.setText("当前位置：" + "添加samba共享（网上邻居）");

        sambaShareAdapter = new SambaAdapter(getActivity(), SmbData.getSambaMenuList()) ;
        sambaShareAdapter.setOnItemClickListener(new SambaAdapter.OnItemClickListViewListener() {
            @Override
            public void onItemClick(Samba obj) {
                if (obj.type == 0) {

                    Intent intent = new Intent(getActivity(), SambaSearchActivity.class);
                    // Started through the fragment rather than the activity, so the result arrives
                    // in this fragment's onActivityResult.
                    SambaFragment.this.startActivityForResult(intent, 1000);

                } else if (obj.type == 1) {
                    new AddSambaDialog(getActivity());
                } else {
                    Toast.makeText(getActivity(), "暂未开放！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Left and right focus changes are forwarded to mListener, when one is set.
        sambaShareAdapter.setOnItemFocusChangeListener(new SambaAdapter.onFocusChangeListener() {
            @Override
            public void onItemLeftFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemLeftFocusChange(b);
                }
            }

            @Override
            public void onItemRightFocusChange(boolean b) {
                if (mListener != null) {
                    mListener.onItemRightFocusChange(b);
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration makes item changes redraw without the default fade.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(sambaShareAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_OK closes the host activity, and any other
        // result leaves this menu open.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
