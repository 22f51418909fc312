/*
 * Renders one period of a day's forecast as a RelativeLayout. It combines an inflated layout of
 * labels and a pictogram with an inner container of stacked drawings: stars, a PrecipitationView,
 * background images, lightning bolts, and foreground clouds or fog, all chosen by the forecast's
 * symbol code. setData stores the forecast, builds a PeriodInfo for the symbol, sets the gradient
 * background and texts, and, when asked, adds the drawings and starts their animations. PeriodInfo
 * maps each symbol to separate daylight and moonlight resources; MORNING and AFTERNOON use the
 * daylight set, NIGHT and EVENING the moonlight set. startAnimations finds each drawing only by
 * its child index, so it depends on setDrawings adding them in one fixed order. The isAnimated
 * flag blocks a second start and stops lightning from rescheduling, while DEBUG_CODE and the
 * fade-in animation are static and shared by every instance.
 */
package com.ixdalio.meteocommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.Random;

/**
 * View showing the meteo of one period of the day (night, morning, afternoon, evening)
 */
public class PeriodView extends RelativeLayout {

    /**
     * When non-null, replaces the forecast's symbol in setReversed, setData and setSummaryInfos,
     * so the view shows that code's drawings, texts and pictogram instead of its own. Being
     * static, a value set here reaches every PeriodView in the process, including views already
     * built, the next time they call one of those methods.
     */
    public static Integer DEBUG_CODE = null;

    /**
     * Log tag for the error logged when startAnimations finds no container and when
     * setSummaryInfos meets an unknown period.
     */
    private static final String TAG = "IDMOBILE";

    /**
     * Container found in the inflated layout by R.id.animations. Its children are the drawings
     * added by setDrawings, and startAnimations and stopAnimations reach them only by position, so
     * the child order is part of how this class works.
     */
    private RelativeLayout animationView = null;

    /**
     * Shared by all instances; draws each lightning bolt's image, sideways offset and restart
     * delay.
     */
    private static final Random mRandom = new Random();

    /**
     * Forecast last passed to setData, null before that. setBackground, setSummaryInfos and
     * startAnimations read its period and values without a null check, so they need setData to
     * have run first.
     */
    private PeriodForecast periodForecast = null;
    /**
     * Resources for the current symbol and reversed flag, rebuilt by setData and setReversed and
     * read by setBackground, setDrawings and startAnimations.
     */
    private PeriodInfo info;

    /**
     * Loaded once, from the first instance's context in init, and reused by every instance;
     * startAnimations(true) applies it to the whole drawings container.
     */
    private static Animation ANIMATION_FADEIN = null;
    /**
     * Set by setData; decides whether the extra row shows the snow limit or the accuracy value.
     */
    private boolean isWinter;

    /**
     * Swaps the order of the two fog or cloud animations used for daylight foreground drawings.
     * Read from the XML attribute in init and changed by setReversed, it only takes effect when a
     * new PeriodInfo is built.
     */
    private boolean reversed = false;

    /**
     * Code-created instance: with no attributes, reversed keeps its false default.
     */
    public PeriodView(Context context) {
        super(context);
        this.init(null);
    }

    public PeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public PeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs);
    }

    /**
     * Shared setup for the three constructors. It reads the optional reversed attribute, styles
     * this view, inflates its content and looks up the drawings container. The layout must hold a
     * RelativeLayout with id animations, or the cast or the setClipChildren call below fails.
     */
    private void init(AttributeSet attrs) {

        if (attrs != null) {

            // The attribute is looked up by this exact namespace string and the name reversed.
            // Boolean.parseBoolean turns "true" in any letter case into true and any other text
            // into false, while an absent attribute leaves the field at its default.
            final String reversedStr = attrs.getAttributeValue(
                    "http://schemas.android.com/apk/lib/com.ixdalio.meteolib", "reversed");
            if (reversedStr != null) {
                reversed = Boolean.parseBoolean(reversedStr);
            }
        }

        // Fills the parent's width and takes only the height its content needs. The black color
        // shows until setBackground puts the period's gradient in place.
        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getContext().getResources().getColor(R.color.black));

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this PeriodView and the
        // findViewById calls here and in setSummaryInfos can reach them.
        layoutInflater.inflate(R.layout.view_periodview, this, true);

        this.animationView = (RelativeLayout) this.findViewById(R.id.animations);
        // Turned off so that drawings moved by their animations, such as drifting clouds and
        // shifted lightning bolts, are not cut at their own bounds.
        this.animationView.setClipChildren(false);

        // Only the first instance loads it; later instances reuse that same Animation object.
        if (ANIMATION_FADEIN == null) {
            ANIMATION_FADEIN = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fadeinmeteo);
        }
    }

    /**
     * Sets the view to reversed and recomputes the period info
     * 
     * @param reversed
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
        // Without a forecast there is no symbol to rebuild from, so only the flag is kept and the
        // next setData uses it.
        if (periodForecast != null) {
            int code = periodForecast.getSymbol();
            if (DEBUG_CODE != null) {
                code = DEBUG_CODE;
            }
            // Only info is replaced. Drawings already in the container keep the animations they
            // were given, and the new order applies once the container is rebuilt, by setData or
            // by startAnimations after the container has been emptied.
            this.info = new PeriodInfo(code, reversed);
        }
    }

    /**
     * Main entry point, and periodForecast must not be null. It stores the forecast and season
     * flag, rebuilds info for the symbol (or DEBUG_CODE), then clears the drawings, sets the
     * gradient background and fills the texts. With displayDrawings true it adds the drawings for
     * the period's light and starts their animations without the fade. With false the container is
     * left empty.
     */
    public void setData(PeriodForecast periodForecast, boolean isWinter,
            boolean displayDrawings) {
        this.periodForecast = periodForecast;
        int code = periodForecast.getSymbol();
        if (DEBUG_CODE != null) {
            code = DEBUG_CODE;
        }
        this.info = new PeriodInfo(code, reversed);
        this.isWinter = isWinter;

        // Emptied first so drawings from a previous forecast do not stay under the new ones, and
        // so setDrawings starts at index 0 as the offsets in startAnimations assume.
        this.animationView.removeAllViews();
        // Both read info and periodForecast, so they must run after the assignments above.
        this.setBackground();
        this.setSummaryInfos();
        if (displayDrawings) {
            // MORNING and AFTERNOON use the daylight assets; NIGHT, EVENING and any other value use
            // the moonlight ones.
            boolean daylight = periodForecast.getPeriod() == PeriodForecast.MORNING
                    || periodForecast.getPeriod() == PeriodForecast.AFTERNOON;
            // The container now has children, so startAnimations below does not add them again.
            // That call does nothing if isAnimated is already true from an earlier start.
            this.setDrawings(info, daylight);
            if (displayDrawings) {
                startAnimations(false);
            }
        }

    }

    /**
     * Returns true if animations have started.
     * 
     * @return
     */
    public boolean isAnimated() {
        // Reflects the flag only. It is true from a startAnimations call that passed its guard
        // until the next stopAnimations, even if the drawings were removed in between.
        return isAnimated;
    }

    /**
     * True only when drawings exist and the container is VISIBLE. A symbol whose PeriodInfo sets
     * no images, such as 58 or any code without a case, gives false even after startAnimations.
     */
    public boolean isDrawingsVisible() {
        return this.animationView.getChildCount() != 0
                && this.animationView.getVisibility() == View.VISIBLE;
    }

    /**
     * Guards startAnimations against running twice and tells pending lightning callbacks whether
     * to schedule another flash.
     */
    private boolean isAnimated = false;

    /**
     * Hide all drawings if they exist
     */
    public void hideDrawings() {
        // Removes the drawings but leaves isAnimated as it is. Lightning views that were removed
        // stop rescheduling themselves, because their parent is no longer the container.
        this.animationView.removeAllViews();
    }

    /**
     * NIGHT and EVENING take the moonlight gradient of info, MORNING and AFTERNOON the daylight
     * one. A symbol without a case in PeriodInfo leaves the resource at 0, which
     * setBackgroundResource treats as removing the background. info must already be set by
     * setData.
     */
    public void setBackground() {
        switch (this.periodForecast.getPeriod()) {
        case PeriodForecast.NIGHT:
        case PeriodForecast.EVENING:
            setBackgroundResource(info.moonlightBackgroundResource);
            break;
        case PeriodForecast.MORNING:
        case PeriodForecast.AFTERNOON:
            setBackgroundResource(info.daylightBackgroundResource);
            break;
        // An unknown period keeps whatever background the view already has: the black from init or
        // an earlier gradient.
        default:
            break;
        }
    }

    /**
     * Start all animations
     * 
     * @param fadeIn
     */
    public void startAnimations(boolean fadeIn) {

        // Precondition: setData has run, because periodForecast and info are read below without
        // checks.
        if (animationView == null) {
            Log.e(TAG, "startAnimations: animationView is null");
            return;
        }

        // Same daylight rule as setData, so the arrays chosen here match the ones setDrawings used
        // to build the container.
        final boolean daylight = periodForecast.getPeriod() == PeriodForecast.MORNING
                || periodForecast.getPeriod() == PeriodForecast.AFTERNOON;
        final int[] backgroundImages = (daylight) ? info.daylightBackgroundImages
                : info.moonlightBackgroundImages;
        final int[] backgroundAnimations = (daylight) ? info.daylightBackgroundAnimations
                : info.moonlightBackgroundAnimations;
        final int[] foregroundAnimations = (daylight) ? info.daylightForegroundAnimations
                : info.moonlightForegroundAnimations;

        // The three deltas count the children that come before each group, matching setDrawings:
        // stars (night only), then one PrecipitationView, then background images, then three
        // lightning views, then foreground images. Example for symbol 44 at night: starsDelta 1,
        // precipitationDelta 1, one background image and lightningDelta 3. The children are then 0
        // stars, 1 rain, 2 background, 3 to 5 lightning, and 6 to 7 clouds.
        final int starsDelta = (!daylight && info.stars) ? 1 : 0;
        final int precipitationDelta = (info.precipitationType == null) ? 0 : 1;
        final int lightningDelta = (info.lightning) ? 3 : 0;

        // Does nothing while already animated, so repeated calls do not stack animations or
        // lightning loops; stopAnimations clears the flag.
        if (!isAnimated) {
            isAnimated = true;

            // Builds the drawings here when the container is empty. That happens when setData ran
            // with displayDrawings false, or after hideDrawings followed by stopAnimations.
            if (animationView.getChildCount() == 0) {
                this.setDrawings(info, daylight);
            }

            // Start rain/snow
            if (info.precipitationType != null) {
                // The PrecipitationView sits right after the optional stars view. Its index is
                // starsDelta: 0 by day and 1 on a starry night.
                PrecipitationView v = (PrecipitationView) animationView
                        .getChildAt(starsDelta);
                v.startAnimations();
            }

            // start background images
            if (backgroundAnimations != null) {
                if (backgroundAnimations.length > 0) {
                    for (int i = 0; i < backgroundAnimations.length; i++) {
                        // A 0 entry means that image stays still. Example for symbol 1 by day:
                        // children 0 and 1 are the two sun images and the animations are {0,
                        // anim_sunray}, so only child 1 is animated. Each view gets its own
                        // Animation instance loaded from the resource.
                        if (backgroundAnimations[i] != 0) {
                            animationView.getChildAt(starsDelta
                                    + precipitationDelta + i).startAnimation(
                                    AnimationUtils.loadAnimation(getContext(),
                                            backgroundAnimations[i]));
                        }
                    }
                }
            }

            // Start lightning
            if (info.lightning) {
                // Lightning views follow the background images. Example for symbol 44 by day: no
                // stars, one rain view and one background image give start 2, so children 2, 3 and
                // 4 each get a lightning loop. backgroundImages is read without a null check;
                // every PeriodInfo case that sets lightning or foreground animations also sets
                // background images for both lights.
                int start = starsDelta + precipitationDelta
                        + backgroundImages.length;
                for (int i = start; i < (start + 3); i++) {
                    setLightningAnim((ImageView) animationView.getChildAt(i));
                }
            }

            // Start foreground images
            if (foregroundAnimations != null) {
                if (foregroundAnimations.length > 0) {
                    for (int i = 0; i < foregroundAnimations.length; i++) {
                        if (foregroundAnimations[i] != 0) {
                            // The index skips stars, precipitation, every background image and,
                            // when lightning is on, the three bolt views. For symbol 44 by day
                            // that is 0 + 1 + 1 + 3 + i, so the two clouds are children 5 and 6.
                            animationView.getChildAt(
                                    starsDelta + precipitationDelta
                                            + backgroundImages.length
                                            + lightningDelta + i)
                                    .startAnimation(
                                            AnimationUtils.loadAnimation(
                                                    getContext(),
                                                    foregroundAnimations[i]));
                        }
                    }
                }
            }

            if (fadeIn) {
                // Fades the whole container with the shared static animation, on top of the
                // per-child animations already started above.
                animationView.startAnimation(ANIMATION_FADEIN);
            }
        }
    }

    public void startAnimations() {
        // Fades in only when the container is empty at call time, that is when the drawings are
        // about to be built. Drawings already on screen start moving without a fade.
        startAnimations(animationView.getChildCount() == 0);
    }

    @Override
    public void clearAnimation() {
        // Stops the child animations and lightning loops before clearing this view's own
        // animation, so clearing the view also halts everything inside it.
        stopAnimations();
        super.clearAnimation();
    }

    public void stopAnimations() {
        // Only acts while animated. Children stay in the container, so a later startAnimations
        // reuses them instead of rebuilding.
        if (isAnimated) {
            // Cleared before cancelling, so lightning onAnimationEnd callbacks and any delayed
            // restart already posted find false and schedule no further flash.
            this.isAnimated = false;

            final int childCount = animationView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = animationView.getChildAt(i);
                Animation animation = child.getAnimation();
                // Animation.cancel exists from API level 8 (FROYO); on older systems only the
                // clearAnimation call below runs.
                if (animation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    cancelAnimation(animation);
                }
                // Runs for every child whether or not it had an animation or was cancelled above.
                child.clearAnimation();
            }
        }
    }

    /**
     * A method of its own so the lint suppression covers only this one call; the caller checks
     * SDK_INT first.
     */
    @SuppressLint("NewApi")
    private void cancelAnimation(Animation animation) {
        animation.cancel();
    }

    /**
     * Set texts and images.
     */
    private void setSummaryInfos() {

        // Every view found here except the three marked optional is used without a null check, so
        // view_periodview must define all of them.
        TextView txt = (TextView) findViewById(R.id.txt);
        TextView txtTemp = (TextView) findViewById(R.id.txtTemp);
        TextView meteotxt = (TextView) findViewById(R.id.metotxt);
        TextView meteotxtvent = (TextView) findViewById(R.id.metotxtvent);
        TextView meteotxtvent_val = (TextView) findViewById(R.id.metotxtvent_val);
        TextView meteotxtprob_rain_val = (TextView) findViewById(R.id.metotxtprob_rain_val);

        TextView meteoTxtExtraLabel = (TextView) findViewById(R.id.meteotxt_extra);
        TextView meteoTxtExtraValue = (TextView) findViewById(R.id.meteotxt_extra_val);

        TextView meteotxtprob_sun_val = (TextView) findViewById(R.id.metotxtprob_sun_val);
        ImageView image = (ImageView) findViewById(R.id.image);

        // Optional depending on layout
        TextView hours = (TextView) findViewById(R.id.hours);
        TextView meteotxt_humidity_val = (TextView) findViewById(R.id.meteotxt_humidity_val);
        TextView meteotxt_zerodegree_val = (TextView) findViewById(R.id.meteotxt_zerodegree_val);

        // getPeriodText gives a string resource id, which setText(int) below resolves.
        int periodText = periodForecast.getPeriodText();
        int symbol = periodForecast.getSymbol();

        if (DEBUG_CODE != null) {
            symbol = DEBUG_CODE;
        }

        // A new OptionDao is made on each call to read the temperature unit, which is then passed
        // to the forecast's temperature getters.
        int unit = new OptionDao(getContext()).getTemperatureUnit();

        String text = null;
        String temperature = null;
        // NIGHT shows the minimum with night text, MORNING the average, AFTERNOON the maximum, and
        // EVENING the average with night text. An unknown period is logged and falls back to the
        // average with day text.
        switch (periodForecast.getPeriod()) {
        case PeriodForecast.NIGHT:
            temperature = periodForecast.getTempMinString(unit);
            text = MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol);
            break;
        case PeriodForecast.MORNING:
            temperature = periodForecast.getTempAvgString(unit);
            text = MeteoTextUtil.getMeteoText(getContext(), symbol);
            break;
        case PeriodForecast.AFTERNOON:
            temperature = periodForecast.getTempMaxString(unit);
            text = MeteoTextUtil.getMeteoText(getContext(), symbol);
            break;
        case PeriodForecast.EVENING:
            temperature = periodForecast.getTempAvgString(unit);
            text = MeteoTextUtil.getMoonlightMeteoText(getContext(), symbol);
            break;
        default:
            Log.e(TAG, "PeriodView.unknown period "
                    + periodForecast.getPeriod());
            temperature = periodForecast.getTempAvgString(unit);
            text = MeteoTextUtil.getMeteoText(getContext(), symbol);
            break;
        }

        // periodText goes through setText(int) as a resource id; temperature and text are already
        // strings.
        txt.setText(periodText);
        txtTemp.setText(temperature);
        meteotxt.setText(text);

        // The pictogram is set only for a positive symbol (after any DEBUG_CODE override). For 0,
        // a negative code, or an unknown period, the image keeps what it showed before.
        if (symbol > 0) {
            switch (periodForecast.getPeriod()) {
            case PeriodForecast.NIGHT:
            case PeriodForecast.EVENING:
                image.setImageResource(MeteoUtil.getPictoEveningImg(symbol));
                break;
            case PeriodForecast.MORNING:
            case PeriodForecast.AFTERNOON:
                image.setImageResource(MeteoUtil.getPictoImg(symbol));
                break;
            default:
                break;
            }
        }

        // The label joins the wind string, " / " and the forecast's cardinal direction text; the
        // value below shows the gust force text.
        meteotxtvent.setText(getContext().getString(R.string.wind)
                + " / "
                + periodForecast.getWindCardinalString(getContext()));

        meteotxtvent_val.setText(periodForecast
                .getGustForceString(getContext()));

        meteotxtprob_sun_val.setText(periodForecast.getSunProbabilityString());
        meteotxtprob_rain_val.setText(periodForecast.getRainProbabilityString());

        // In winter the extra row shows the snow label and snow limit; otherwise it shows the
        // fiabilite label with the accuracy text.
        if (isWinter) {
            meteoTxtExtraLabel.setText(R.string.snow);
            meteoTxtExtraValue.setText(periodForecast
                    .getSnowLimitString(getContext()));
        } else {
            meteoTxtExtraLabel.setText(R.string.fiabilite);
            meteoTxtExtraValue.setText(periodForecast
                    .getAccuracyString());
        }

        // Optional views are filled only if this layout has them. getPeriodLimitsText gives a
        // boxed resource id that is unboxed and passed to setText(int).
        if (hours != null) {
            hours.setText(periodForecast.getPeriodLimitsText().intValue());
        }
        if (meteotxt_humidity_val != null) {
            meteotxt_humidity_val.setText(periodForecast.getHumidityString());
        }
        if (meteotxt_zerodegree_val != null) {
            meteotxt_zerodegree_val.setText(periodForecast
                    .getZeroLimitString(getContext()));
        }
    }

    /**
     * Lightning animation, restarted after a random delay
     */
    private void setLightningAnim(final ImageView view) {

        // One cycle shifts the bolt sideways by translationX pixels while fading it from opaque
        // to transparent. onAnimationEnd then hides it and replays the same set after 2 to 7
        // seconds, so each of the three lightning views flashes repeatedly on its own random
        // schedule.
        final AnimationSet rootSet = new AnimationSet(true);
        // The LayoutParams object is changed in place, giving the bolt the same top margin that
        // setDrawings gives the PrecipitationView.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(
                R.dimen.precipitation_margin_top);

        view.setVisibility(View.GONE);

        // nextInt() may be negative, so the remainder lies in -2..2 and Math.abs folds it to 0..2,
        // each value choosing one of three bolt images. Example: a remainder of -1 becomes 1 and
        // picks lightning_b.
        final int imgIdx = Math.abs(mRandom.nextInt() % 3);

        if (imgIdx == 0) {
            view.setImageResource(R.drawable.lightning_a);
        }
        if (imgIdx == 1) {
            view.setImageResource(R.drawable.lightning_b);
        }

        if (imgIdx == 2) {
            view.setImageResource(R.drawable.lightning_c);
        }

        // The remainder keeps the sign of nextInt(), so translationX lies in -79..79 and the bolt
        // drifts left or right by up to 79 px. The translation is given no duration, so the
        // offset applies at once and holds through the fade.
        final int translationX = mRandom.nextInt() % 80;
        final TranslateAnimation ta = new TranslateAnimation(0, translationX, 0, 0);
        ta.setFillAfter(true);

        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // The fade lasts translationX + 1300 ms, that is 1221 to 1379 ms. Example: translationX
        // -40 gives a bolt shifted 40 px left that fades over 1260 ms.
        fadeOut.setDuration(translationX + 1300);
        // fillAfter keeps the transparent end state after the set finishes, until the resets in
        // onAnimationEnd.
        fadeOut.setFillAfter(true);

        rootSet.addAnimation(ta);
        rootSet.addAnimation(fadeOut);
        // The listener and the delayed restart reuse rootSet, ta and fadeOut. A view therefore
        // keeps the image, offset and fade length chosen in this call on every later flash, and
        // only the delay is drawn anew each time.
        rootSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once stopped or removed from the container, the bolt is not scheduled again.
                if (!isAnimated || view.getParent() != animationView) {
                    return;
                }
                // reset returns each animation to its unstarted state, so the same set can be
                // started again.
                ta.reset();
                fadeOut.reset();
                rootSet.reset();
                // After the resets the filled-after transparent state no longer holds, so the view
                // is hidden until the restart.
                view.setVisibility(View.GONE);
                // The delay is 2000 plus nextInt(5000), so 2000 to 6999 ms.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because stopAnimations, hideDrawings or setData may have
                        // run during the wait.
                        if (!isAnimated || view.getParent() != animationView) {
                            return;
                        }
                        view.startAnimation(rootSet);
                        view.setVisibility(View.VISIBLE);
                    }
                }, 2000 + mRandom.nextInt(5000));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The first flash starts at once; only later flashes wait for a random delay.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rootSet);
    }

    /**
     * Chooses the images/animations according to the current infos symbol
     * 
     * @param daylight
     */
    private void setDrawings(PeriodInfo info, boolean daylight) {

        // stars
        if (!daylight && info.stars) {
            // Stars come first, so they sit at the bottom of the stack and at index 0, where
            // startAnimations expects them. The view is added only at night for symbols whose info
            // sets stars, and it is never given an animation.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ImageView starsView = new ImageView(getContext());
            // The drawable is set as the view's background, not as its image, so the CENTER scale
            // type does not apply to it.
            starsView.setBackgroundResource(R.drawable.backnightstars);
            starsView.setScaleType(ImageView.ScaleType.CENTER);
            animationView.addView(starsView, params);
        }

        // rain/snow
        if (info.precipitationType != null) {
            // Fills the container and starts below the same top margin that setLightningAnim gives
            // the bolts. It receives the type and intensity strings from info, and startAnimations
            // starts it later.
            RelativeLayout.LayoutParams precipitationParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            precipitationParams.topMargin = getResources()
                    .getDimensionPixelOffset(R.dimen.precipitation_margin_top);

            PrecipitationView pv = new PrecipitationView(getContext(),
                    info.precipitationType, info.precipitationIntensity);

            pv.setLayoutParams(precipitationParams);
            animationView.addView(pv);
        }

        // Same daylight choice as startAnimations, so both walk the same arrays.
        final int[] backgroundImages = (daylight) ? info.daylightBackgroundImages
                : info.moonlightBackgroundImages;
        final int[] foregroundImages = (daylight) ? info.daylightForegroundImages
                : info.moonlightForegroundImages;

        // background
        if (backgroundImages != null) {
            // Each image is centered horizontally and drawn at its own size (CENTER). Later
            // children draw over earlier ones, so background images stack in array order.
            for (int i = 0; i < backgroundImages.length; i++) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(backgroundImages[i]);
                animationView.addView(imageView);
            }
        }

        // lightning
        if (info.lightning) {
            // Three empty slots for bolts. setLightningAnim sets their image, margin and
            // visibility when animations start, so until then they show nothing.
            for (int i = 0; i < 3; i++) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                animationView.addView(imageView);
            }
        }

        // foreground
        if (foregroundImages != null) {
            // Added last so clouds and fog draw over every other drawing; within the array, later
            // entries draw on top.
            for (int i = 0; i < foregroundImages.length; i++) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(foregroundImages[i]);
                animationView.addView(imageView);
            }
        }
    }

    /**
     * Bean containing information like drawable resources, about a meteo
     * (clouds, background, etc)
     */
    private static class PeriodInfo {

        /**
         * A non-null precipitationType makes setDrawings add one PrecipitationView with this type
         * and intensity. The cases use the types rain, snow and snowrain and the intensities
         * light, medium and hard.
         */
        private String precipitationType = null;
        private String precipitationIntensity = null;
        /**
         * When true, setDrawings adds three lightning views after the background images and
         * startAnimations loops a flash on each. Only cases 43 to 54 set it.
         */
        private boolean lightning = false;

        /**
         * Used only at night: the stars view is added when the period is neither MORNING nor
         * AFTERNOON and this is true.
         */
        private boolean stars = false;

        // background
        private int daylightBackgroundResource = 0;
        /**
         * Each daylight and moonlight group follows one pairing. A BackgroundAnimations array
         * lines up index for index with its BackgroundImages array, and a ForegroundAnimations
         * array with its ForegroundImages array, because startAnimations applies entry i to the
         * view of image i. A 0 entry means no animation, and a null array means none for the whole
         * group.
         */
        private int[] daylightBackgroundImages = null;
        // bottom to top
        private int[] daylightForegroundImages = null;
        private int[] daylightBackgroundAnimations = null;
        private int[] daylightForegroundAnimations = null;

        private int moonlightBackgroundResource = 0;
        private int[] moonlightBackgroundImages = null;
        // clouds
        private int[] moonlightForegroundImages = null;
        /**
         * Night foreground animations are set directly in each case, as anim_cloud then
         * anim_cloud2 or anim_fog then anim_fog2, so reversed does not change them.
         */
        private int[] moonlightBackgroundAnimations = null;
        private int[] moonlightForegroundAnimations = null;

        /**
         * Fills the fields for one symbol code. Codes 1 to 58 have cases; any other code leaves
         * every field at its default, giving no drawings and a zero background resource.
         */
        private PeriodInfo(int symbol, boolean reversed) {

            final int[] fogAnimations;
            // reversed swaps the two fog and the two cloud animations. Example: with reversed
            // false the daylight clouds get {anim_cloud2, anim_cloud}, so the first cloud image
            // moves with anim_cloud2; with reversed true it moves with anim_cloud. Only the
            // daylight arrays take these, and cases with a single cloud or fog take element 0.
            if (reversed) {
                fogAnimations = new int[] { R.anim.anim_fog, R.anim.anim_fog2 };
            } else {
                fogAnimations = new int[] { R.anim.anim_fog2, R.anim.anim_fog };
            }

            final int[] cloudAnimations;
            if (reversed) {
                cloudAnimations = new int[] { R.anim.anim_cloud,
                        R.anim.anim_cloud2 };
            } else {
                cloudAnimations = new int[] { R.anim.anim_cloud2,
                        R.anim.anim_cloud };
            }

            // Symbols fall into families: 1 to 6 and 55 to 58 without precipitation or lightning,
            // 7 to 18 rain, 19 to 30 snow, 31 to 42 snowrain, and 43 to 54 with lightning, some
            // with rain. Within each precipitation family, every run of three consecutive cases
            // shares one set of background and cloud images.
            switch (symbol) {

            // Clear sky: by day two sun images with only the second animated, by night a moon
            // image over stars, and no foreground either way.
            case 1:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.sun_bright,
                        R.drawable.sun_ray };
                daylightBackgroundAnimations = new int[] { 0,
                        R.anim.anim_sunray };

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                stars = true;
                moonlightBackgroundImages = new int[] { R.drawable.moon_bright };
                break;

            // Fog: a gray sun or moon behind two fog layers that drift with the fog animations;
            // stars still show at night.
            case 2:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.sun_gray };
                daylightForegroundImages = new int[] { R.drawable.fog,
                        R.drawable.fog2 };
                daylightForegroundAnimations = fogAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                stars = true;
                moonlightBackgroundImages = new int[] { R.drawable.moon_gray };
                moonlightForegroundImages = new int[] { R.drawable.fog,
                        R.drawable.fog2 };
                moonlightForegroundAnimations = new int[] { R.anim.anim_fog,
                        R.anim.anim_fog2 };
                break;

            // Same sun and moon as case 1, plus two white clouds in front moved by the cloud
            // animations.
            case 3:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.sun_bright,
                        R.drawable.sun_ray };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_c_white, R.drawable.cloud_d_white };
                daylightBackgroundAnimations = new int[] { 0,
                        R.anim.anim_sunray };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                stars = true;
                moonlightBackgroundImages = new int[] { R.drawable.moon_bright };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_c_white, R.drawable.cloud_d_white };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Gray gradients and no stars: a small faded sun or moon behind two dark clouds.
            case 4:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.sun_small_fade };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.moon_small_fade };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // whitecloudsbg2 serves as background by day and by night, with two white clouds in
            // front and stars at night.
            case 5:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                stars = true;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Same layout as case 5 but with gray gradients, blackcloudsbg, dark clouds and no
            // stars.
            case 6:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 7 to 9 add rain at light, medium and hard intensity over soleilcote5 by day
            // and lunecote5 by night, with grey clouds; 7 and 8 use blue gradients with stars, 9
            // gray gradients without.
            case 7:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 8:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 9:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 10 to 12: rain at light, medium and hard over separate sun and moon
            // black-cloud backgrounds, with gray gradients and dark clouds.
            case 10:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 11:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 12:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            // Cases 13 to 15: rain at light, medium and hard over whitecloudsbg2 with grey clouds
            // and gray gradients.
            case 13:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 14:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 15:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 16 to 18: rain at light, medium and hard over blackcloudsbg with dark clouds
            // and gray gradients.
            case 16:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 17:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 18:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 19 to 30 repeat the four rain layouts in the same order with precipitationType
            // snow; only 19 keeps the blue gradients and stars.
            case 19:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "snow";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 20:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 21:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 22:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 23:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 24:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 25:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 26:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 27:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 28:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 29:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 30:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snow";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 31 to 42 repeat the same four layouts with precipitationType snowrain; only 31
            // keeps the blue gradients and stars.
            case 31:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "snowrain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 32:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 33:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 34:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 35:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 36:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };

                break;

            case 37:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 38:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 39:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 40:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 41:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 42:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "snowrain";
                precipitationIntensity = "hard";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Cases 43 to 54 set lightning. 43 to 45 use the cote5 images with blue gradients and
            // stars, 46 to 48 the black-cloud sun and moon backgrounds, 49 to 51 whitecloudsbg2,
            // and 52 to 54 blackcloudsbg. In each run of three, the first has no precipitation and
            // the next two add light then medium rain. Example for 43 at night: children 0 stars,
            // 1 background, 2 to 4 bolts, 5 to 6 clouds.
            case 43:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 44:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 45:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.soleilcote5 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                stars = true;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.lunecote5 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 46:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 47:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 48:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudssunbackground };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsmoonbackground };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 49:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_white, R.drawable.cloud_b_white };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 50:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 51:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.whitecloudsbg2 };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_grey, R.drawable.cloud_b_grey };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 52:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 53:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "light";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            case 54:
                lightning = true;
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                daylightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                daylightForegroundAnimations = cloudAnimations;

                precipitationType = "rain";
                precipitationIntensity = "medium";

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.blackcloudsbg };
                moonlightForegroundImages = new int[] {
                        R.drawable.cloud_a_dark, R.drawable.cloud_b_dark };
                moonlightForegroundAnimations = new int[] {
                        R.anim.anim_cloud, R.anim.anim_cloud2 };
                break;

            // Like case 3 but with one white cloud, so each foreground array holds a single entry.
            // By day its animation is element 0 of cloudAnimations, which is anim_cloud2 unless
            // reversed.
            case 55:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.sun_bright,
                        R.drawable.sun_ray };
                daylightForegroundImages = new int[] { R.drawable.cloud_c_white };
                daylightBackgroundAnimations = new int[] { 0,
                        R.anim.anim_sunray };
                daylightForegroundAnimations = new int[] { cloudAnimations[0] };

                stars = true;
                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.moon_bright };
                moonlightForegroundImages = new int[] { R.drawable.cloud_c_white };
                moonlightForegroundAnimations = new int[] { R.anim.anim_cloud };
                break;

            // One fog layer on gray gradients. By day it takes fogAnimations[0], anim_fog2 unless
            // reversed; by night it always takes anim_fog.
            case 56:
                daylightBackgroundResource = R.drawable.gradiant_gray;
                daylightBackgroundImages = new int[] { R.drawable.sun_gray };
                daylightForegroundImages = new int[] { R.drawable.fog };
                daylightForegroundAnimations = new int[] { fogAnimations[0] };

                moonlightBackgroundResource = R.drawable.gradiant_dark_gray;
                moonlightBackgroundImages = new int[] { R.drawable.moon_gray };
                moonlightForegroundImages = new int[] { R.drawable.fog };
                moonlightForegroundAnimations = new int[] { R.anim.anim_fog };
                break;

            // Same resources as case 55.
            case 57:
                daylightBackgroundResource = R.drawable.gradiant_blue;
                daylightBackgroundImages = new int[] { R.drawable.sun_bright,
                        R.drawable.sun_ray };
                daylightForegroundImages = new int[] { R.drawable.cloud_c_white };
                daylightBackgroundAnimations = new int[] { 0,
                        R.anim.anim_sunray };
                daylightForegroundAnimations = new int[] { cloudAnimations[0] };

                stars = true;
                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                moonlightBackgroundImages = new int[] { R.drawable.moon_bright };
                moonlightForegroundImages = new int[] { R.drawable.cloud_c_white };
                moonlightForegroundAnimations = new int[] { R.anim.anim_cloud };
                break;

            // Only the two gradients are set, so setBackground shows a gradient but setDrawings
            // adds nothing and isDrawingsVisible stays false.
            case 58:
                daylightBackgroundResource = R.drawable.gradiant_blue;

                moonlightBackgroundResource = R.drawable.gradiant_dark_blue;
                break;

            // Codes without a case, including 0 and negatives, keep every default.
            default:
                break;
            }
        }
    }

}
