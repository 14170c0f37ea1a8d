/*
 * Shows a fixed layout: onCreateView inflates fragment_generic for the container without attaching
 * it, keeps the view in a field and returns it so the fragment system attaches it.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.com.dorratec.kochamwino.R;

public class FragmentGeneric extends Fragment {

    private Context ctx;
    private View view;

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_generic, container, false);

        return view;
    }
}
