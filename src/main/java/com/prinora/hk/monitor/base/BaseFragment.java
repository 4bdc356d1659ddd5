package com.prinora.hk.monitor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the player's fragments: inflates setLayout() and hands the root to setView().
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int setLayout();

    protected abstract void setView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setLayout(), container, false);
        setView(view);
        return view;
    }
}
