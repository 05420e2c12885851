package com.eltalix.yitui

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * mContext and mApplication are set in onAttach. Reading them before that throws.
     */
    lateinit var mContext: Context
        protected set
    protected lateinit var mApplication: Application

    protected abstract fun getLayoutResId(): Int

    abstract fun initData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mApplication = requireActivity().application
    }

    private var rootView: View? = null

    private var isDataInitialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and returned again on later onCreateView calls; initData runs
        // once, on the first onViewCreated, since the returned view keeps what it set up.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isDataInitialized) {
            isDataInitialized = true
            initData()
        }
    }


}
