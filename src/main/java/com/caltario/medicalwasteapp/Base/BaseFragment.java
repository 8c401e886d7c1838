/*
 * Base for the app's fragments. onCreate keeps the host activity as mContext and builds a toast
 * helper. onCreateView inflates the subclass layout, and onActivityCreated runs initView and then
 * initData once the view and host activity exist.
 */
package com.caltario.medicalwasteapp.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltario.medicalwasteapp.Utils.ToastUtils;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment{
    protected Context mContext;
    protected View view;
    protected ToastUtils toastUtils;
    protected final String TAG=getClass().getSimpleName();

    /**
     * Static and separate from BaseActivity.tokenId, shared by every BaseFragment subclass.
     */
    public static String tokenId;

    protected abstract int setContentLayout();

    /**
     * 添加监听,与初始化
     */
    public abstract void initView();

    /**
     * 填充数据
     */
    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        toastUtils=new ToastUtils(getActivity());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=inflater.inflate(setContentLayout(),container,false);
         return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView runs before initData, so listeners and view lookups are in place before data is
        // filled in.
        initView();
        initData();

    }


    /**
     * Uses mContext, which is set in onCreate, so this works only after the fragment has been
     * created.
     */
    protected void startActivity(Class<?> cls){
        startActivity(new Intent(mContext,cls));
    }
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
