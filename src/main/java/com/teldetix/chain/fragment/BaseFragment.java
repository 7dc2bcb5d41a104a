/*
 * Base for fragments. It inflates the subclass layout, sets tag to the class name, passes the view
 * to initView and keeps it for getView(int). Subclasses set isloading while a request runs. When
 * the view is destroyed with the flag still true, requests carrying the tag are cancelled.
 */
package com.teldetix.chain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.util.MsgUtil;

public abstract class BaseFragment extends Fragment {

    protected boolean isloading = false;
    protected String tag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(getLayoutResId(), null);
        // The tag is set before initView, so requests started during setup already carry it.
        tag = this.getClass().getName();
        initView(view);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only while isloading is true, so subclasses must clear the flag when their
        // request finishes.
        if (isloading)
            OkHttpClientManager.getInstance().cancel(tag);
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutResId();

    private View view;//用于存储view

    public BaseFragment() {
    }

    /**
     * Set in onAttach, which runs before onCreateView, so subclasses can use it inside initView.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            return (E) view.findViewById(id);
        } catch (ClassCastException ex) {
            /**
             * Should never happen if client gives the correct id.
             */
            MsgUtil.showLog("Could not cast View to concrete class0");
            throw ex;
        }
    }


}
