/*
 * Builds a row of images from Var.initTheme, one per theme index. Tapping image i stores i through
 * SaveShare.addAppTheme, calls the host activity's onUpdateColor so it recolours from the stored
 * value, then closes the dialog. The host activity must implement OnUpdateColor, or the cast in
 * the click handler throws ClassCastException.
 */
package com.sms.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sms.ultils.SaveShare;
import com.sms.ultils.Var;

import java.util.ArrayList;

/**
 * Shows one image per theme. A tap stores that theme and asks the activity to recolour.
 */
public class FragDialogTheme extends DialogFragment {

    public interface OnUpdateColor {
        void onUpdateColor();
    }

    public static FragDialogTheme newInstance() {
        return new FragDialogTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        ArrayList<Integer> arrTheme = Var.initTheme();
        for (int i = 0; i < arrTheme.size(); i++) {
            // Copied into a final local so the anonymous listener captures this pass's index.
            final int theme = i;
            ImageView image = new ImageView(getActivity());
            image.setImageResource(arrTheme.get(i));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before onUpdateColor runs, so the activity reads the new index when
                    // it recolours.
                    SaveShare.addAppTheme(getActivity(), theme);
                    ((OnUpdateColor) getActivity()).onUpdateColor();
                    dismiss();
                }
            });
            layout.addView(image);
        }
        return layout;
    }
}
