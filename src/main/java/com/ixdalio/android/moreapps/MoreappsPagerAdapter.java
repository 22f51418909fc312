/*
 * Supplies one MoreappsFragment per item of a Moreapps list and, as the pager's page-change
 * listener, fades the pages around the scroll position. It finds live page views through the
 * fragment manager, using the tag FragmentPagerAdapter gives each page, so only pages whose
 * fragment and view exist are touched. Opacity is set with zero-duration AlphaAnimations with
 * fillAfter, which keep the computed alpha on the view after they end.
 */
package com.ixdalio.android.moreapps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ixdalio.android.view.ScalableLinearLayout;

public class MoreappsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private FragmentManager fm;
    private Moreapps moreapps;
    private ViewPager pager;

    public MoreappsPagerAdapter(ViewPager pager, FragmentManager fm, Moreapps moreapps) {
        super(fm);
        this.fm = fm;
        this.moreapps = moreapps;
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int pos) {
        // Only page 0 is created with the visible flag set.
        return MoreappsFragment.newInstance(pager.getContext(), moreapps, pos, pos == 0);
    }

    @Override
    public int getCount() {
        // The count is read from the list on each call.
        return moreapps.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge and positionOffset runs from 0 to 1 toward
        // position+1; the up to five pages around it are looked up, and any that is missing is
        // null and skipped.
        ScalableLinearLayout current = getRootView(position);
        ScalableLinearLayout next = getRootView(position + 1);
        ScalableLinearLayout next2 = getRootView(position + 2);
        ScalableLinearLayout prev = getRootView(position - 1);
        ScalableLinearLayout prev2 = getRootView(position - 2);

        // alphaOut is the opacity of a neighbour at rest. alphaIn is negative, so a page two steps
        // away stays at or below zero for most of a scroll.
        float alphaOut = 0.3f;
        float alphaIn = -2.0f;
        float alpha;

        // Changer l'opacité de la page courante et des pages adjacentes.
        if (current != null) {
            current.setVisibility(View.VISIBLE);
            // The current page fades from 1 to 0.3; at offset 0.5, 1 - 0.7*0.5 = 0.65.
            alpha = 1f - (1f - alphaOut) * positionOffset;
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            current.startAnimation(animation);
        }

        if (next != null) {
            next.setVisibility(View.VISIBLE);
            // The next page brightens from 0.3 to 1, meeting the current page at 0.65 halfway.
            alpha = alphaOut + (1f - alphaOut) * positionOffset;
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            next.startAnimation(animation);
        }

        if (next2 != null) {
            final View view = next2;
            // The page is made visible first so a page hidden on an earlier scroll can show again
            // once its alpha rises.
            next2.setVisibility(View.VISIBLE);
            // The value runs from -2 to 0.3. At offset 0.5 it is -2 + 2.3*0.5 = -0.85, so it
            // passes 0.1 only after offset 2.1/2.3, about 0.91.
            alpha = alphaIn + (alphaOut - alphaIn) * positionOffset;
            // Below 0.1 the page is pinned at 0 and set INVISIBLE when the zero-length animation
            // ends.
            if (alpha < 0.1f) {
                alpha = 0f;
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Animer à 0 puis rendre invisible
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                next2.startAnimation(animation);
            } else {
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                next2.startAnimation(animation);
            }
        }

        if (prev != null) {
            final View view = prev;
            prev.setVisibility(View.VISIBLE);
            // The previous page dims from 0.3 toward -2; it is still above 0.1 only while offset
            // is under 0.2/2.3, about 0.087, and is hidden after that.
            alpha = alphaOut + (alphaIn - alphaOut) * positionOffset;
            if (alpha < 0.1f) {
                alpha = 0f;
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Animer à 0 puis rendre invisible
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                prev.startAnimation(animation);
            } else {
                AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);
                prev.startAnimation(animation);
            }
        }

        // Two pages back is always hidden outright.
        if (prev2 != null) {
            prev2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Page selection and scroll state are not used; fading depends only on onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Retourne la vue de base de la page créée dans {@link MoreappsFragment}. 
     * Utilisé pour changer le alpha de cette page seulement
     * 
     * @param position la position demandée
     * @return la vue racine de la page, ou null si elle n'existe pas
     */
    private ScalableLinearLayout getRootView(int position) {
        // Returns null when the page's fragment has not been created or the position is outside
        // the list, since no fragment carries that tag.
        Fragment fragment = fm.findFragmentByTag(getFragmentTag(position));
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                // The cast assumes the view with id root in moreapps_page is a
                // ScalableLinearLayout.
                return (ScalableLinearLayout) view.findViewById(R.id.root);
            }
        }
        return null;
    }

    /**
     * Retourne le tag du fragment à la position demandée, tel que construit par {@link FragmentPagerAdapter}
     * pour retrouver le fragment à la page demandée.
     */
    private String getFragmentTag(int position) {
        // The tag includes the pager's id, so it only finds fragments that this adapter added for
        // this pager.
        return "android:switcher:" + pager.getId() + ":" + position;
    }
}
