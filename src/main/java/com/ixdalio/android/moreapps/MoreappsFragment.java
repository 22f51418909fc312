/*
 * Shows one page of the moreapps pager. newInstance copies the store and the fields of the item at
 * pos into the argument Bundle, so the fragment can rebuild its view from its arguments alone
 * after recreation. onCreateView turns the visual and logo names into file paths through
 * MoreappsManager.getPathForImage, decodes them into the header and icon, fills in the texts and
 * wires the button. The button opens a web URL or the store page of a package, and logs an
 * analytics event either way.
 */
package com.ixdalio.android.moreapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

/**
 * Une page dans le moreapps.
 */
public class MoreappsFragment extends Fragment {

    /**
     * pos must be within 0..size()-1, since Moreapps.get reads the list directly and throws
     * otherwise. The visible flag is not stored in the arguments.
     */
    public static Fragment newInstance(Context context, Moreapps moreapps, int pos, boolean visible) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putInt("store", moreapps.getStore());
        b.putString("visual", moreapps.get(pos).getVisual());
        b.putString("logo", moreapps.get(pos).getLogo());
        b.putString("title", moreapps.get(pos).getTitle());
        b.putString("text", moreapps.get(pos).getText());
        b.putString("url", moreapps.get(pos).getUrl());
        b.putString("button_title", moreapps.get(pos).getButtonTitle());
        // Fragment.instantiate builds the fragment through its no-argument constructor and
        // attaches the Bundle, which is the form the system can recreate.
        return Fragment.instantiate(context, MoreappsFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Context context = inflater.getContext();

        // A null path means there is no image to show for that slot; both cases are handled below.
        String visualPath = MoreappsManager.getPathForImage(getArguments().getString("visual"));
        String logoPath = MoreappsManager.getPathForImage(getArguments().getString("logo"));

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.moreapps_page, container, false);

        // Without a visual the header is removed from the layout, and the icon gets its own top
        // margin so it is not left against the top edge.
        if (visualPath == null) {
            // Pas de visuel : on masque le header et on ajuste la marge haute de l'icone
            View header = rootView.findViewById(R.id.header);
            header.setVisibility(View.GONE);

            View iconView = rootView.findViewById(R.id.icon);
            // The cast assumes the icon's parent in moreapps_page is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            int topMargin = getResources().getDimensionPixelOffset(R.dimen.moreapps_icon_margintop_novisual);
            lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
            iconView.setLayoutParams(lp);
        } else {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, and the
            // header then simply shows no image.
            Bitmap bmp = BitmapFactory.decodeFile(visualPath);
            ImageView header = (ImageView) rootView.findViewById(R.id.header);
            header.setImageBitmap(bmp);
        }

        if (logoPath == null) {
            // Pas de logo, on supprime l'icone
            rootView.findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(logoPath);
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            iconView.setImageBitmap(bmp);
        }

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(getArguments().getString("title"));

        TextView textView = (TextView) rootView.findViewById(R.id.text);
        textView.setText(getArguments().getString("text"));

        TextView buttonView = (TextView) rootView.findViewById(R.id.button);
        buttonView.setText(getArguments().getString("button_title"));
        buttonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String data = getArguments().getString("url");
                // Any value starting with "http", https included, is opened as a link; every other
                // value is taken as a package name and opened in the store passed in the
                // arguments.
                if (data.startsWith("http")) {
                    Intent browserIntent = AppUtil.getUrlIntent(data);
                    startActivity(browserIntent);
                    // The context comes from the inflater in onCreateView and is captured by the
                    // listener for the analytics call.
                    Analytics.getInstance(context).onEvent("moreapps-show-url", data);
                } else {
                    String packageName = data;
                    int store = getArguments().getInt("store");
                    Intent marketIntent = AppUtil.getAppIntent(store, packageName);
                    startActivity(marketIntent);
                    Analytics.getInstance(context).onEvent("moreapps-show-app", packageName);
                }
            }
        });

        return rootView;
    }

}
