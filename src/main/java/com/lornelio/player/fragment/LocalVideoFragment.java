/*
 * Scans a folder given at creation for video files, shows them in a six-column grid, and opens a
 * detail screen for the tapped video. The path travels through the fragment arguments into
 * onCreate. onActivityCreated then sets up the adapter and starts the scan, in that order, because
 * the scan result is written into the list the adapter already holds and the adapter is then told
 * of the change. The scan runs in an RxJava observable on the io scheduler and delivers on the
 * main thread, and its subscription is dropped when the view is destroyed. The host activity must
 * implement OnFragmentInteractionListener.
 */
package com.lornelio.player.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import com.lornelio.player.R;
import com.lornelio.player.activity.VideoLocalDetialActivity;
import com.lornelio.player.adapter.DividerItemDecoration;
import com.lornelio.player.adapter.LocalVideoAdapter;
import com.lornelio.player.base.BaseFragment;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ToastUtil;
import com.lornelio.player.util.VideoFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 本地视频界面
 * Activities that contain this fragment must implement the
 * {@link LocalVideoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LocalVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalVideoFragment extends BaseFragment {
    private static final String TAG = LocalVideoFragment.class.getSimpleName();
    private static final String ARG_PATH = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String path;
    private String mParam2;
    private RecyclerView mRecyclerView;
    private OnFragmentInteractionListener mListener;
    private LocalVideoAdapter localVideoAdapter;
    /**
     * The adapter is built over this same list, so each scan result replaces its contents in place
     * rather than assigning a new list.
     */
    private List<LocalVideoInfo> localVideos = new ArrayList<>();
    private RelativeLayout rl_loading;
    /**
     * Kept so that onDestroyView can stop a running scan.
     */
    private Subscription mSubscription;

    public LocalVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LocalVideoFragment.
     */
    public static LocalVideoFragment newInstance(String path) {
        // The path is stored under ARG_PATH so it survives re-creation and is read back in
        // onCreate.
        LocalVideoFragment fragment = new LocalVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, path stays null.
        if (getArguments() != null) {
            path = getArguments().getString(ARG_PATH);
            Log.e("path", path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ALog.e("onCreateView");
        View view = inflater.inflate(R.layout.fragment_local_video, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the scan starts, because onNext refreshes it.
        initAdapter();
        getLocalVideo();//加载本地视频
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast: a host that does not implement the listener makes the fragment throw as soon
        // as it attaches.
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
        // A scan still running delivers nothing to the views that are gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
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

    private void initAdapter() {
        // Six columns per row. The grid shows localVideos, which stays empty until the scan
        // delivers.
        GridLayoutManager laymanger = new GridLayoutManager(getActivity(), 6);
        mRecyclerView.setLayoutManager(laymanger);
        localVideoAdapter = new LocalVideoAdapter(getActivity(), localVideos);
        localVideoAdapter.setOnItemClickListener(new LocalVideoAdapter.onPlayClickListener() {
            @Override
            public void onItemClick(LocalVideoInfo obj, int position) {
                Intent intent = new Intent(getActivity(), VideoLocalDetialActivity.class);
                // The tapped LocalVideoInfo object itself is passed to the detail screen as the
                // videoname extra.
                intent.putExtra("videoname", obj);

                startActivity(intent);
            }
        });
        localVideoAdapter.setOnItemFocusChangeListener(new LocalVideoAdapter.onFocusChangeListener() {

            @Override
            public void onItemLeftFocusChange(boolean b) {

            }

            @Override
            public void onItemRightFocusChange(boolean b) {

            }

        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSelected(true);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setChangeDuration(0);//Item切换动画消失
        mRecyclerView.setItemAnimator(animator);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        localVideoAdapter.setmPos(0);
        mRecyclerView.setAdapter(localVideoAdapter);
    }

    private void refrshItem() {
        localVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading view, then starts the scan and keeps its subscription so that
     * onDestroyView can cancel it.
     */
    private void getLocalVideo() {
        rl_loading.setVisibility(View.VISIBLE);
        mSubscription = Observable.create(new Observable.OnSubscribe<List<LocalVideoInfo>>() {
            @Override
            public void call(Subscriber<? super List<LocalVideoInfo>> subscriber) {
                // VideoFileUtil.getSDCardVideoFiles receives this list, and its return value
                // replaces it, so the list emitted is whatever the utility returns.
                List<LocalVideoInfo> localVideoList = new ArrayList();
                // A scan exception, including one from a null path, goes to onError.
                try {
                    File file =new File(path);
                    localVideoList = VideoFileUtil.getSDCardVideoFiles(localVideoList,file);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                // Otherwise emits exactly once and then completes. The loading view is therefore
                // hidden only after the list has been refreshed.
                subscriber.onNext(localVideoList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<LocalVideoInfo>>() {
            @Override
            public void onCompleted() {
                // Runs after onNext, so the loading view disappears once the grid already shows
                // the new list.
                rl_loading.setVisibility(View.INVISIBLE);
            }

            // A failed scan hides the loading view and shows a scan-failure toast. The grid keeps
            // what it held, which on the first load is nothing.
            @Override
            public void onError(Throwable e) {
                rl_loading.setVisibility(View.INVISIBLE);
                ToastUtil.showToastText("扫描硬盘失败");
            }

            @Override
            public void onNext(List<LocalVideoInfo> localVideoInfos) {
                // Clearing before adding limits the grid to this scan's results, so an empty
                // result empties the grid.
                localVideos.clear();
                localVideos.addAll(localVideoInfos);
                // notifyDataSetChanged redraws every item, because the whole list has been
                // replaced.
                refrshItem();
            }
        });
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
