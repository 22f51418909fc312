/*
 * Builds a vertical widget: a row of equally weighted image buttons on top, and below it a label
 * showing the text resource of the active button. add appends a button and records its text and
 * its on and off drawables in three parallel lists, whose indexes match the button's position in
 * the row. A click approved by the optional listener, or a call to setActiveButton, selects a
 * button and runs refresh. refresh swaps the drawables and, for the embedded label, shifts it
 * sideways under the active button using the current width. The label lives either in the embedded
 * frame or in an external TextView given through setTextView.
 */
package com.ixdalio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//TODO: supprimer les views lorsqu'on supprime un item?
public class ButtonBar extends LinearLayout{

	/**
	 * Row holding one RelativeLayout per button, each wrapping a single ImageView at child index
	 * 0; setImageSize and refresh rely on that shape.
	 */
	private LinearLayout buttonLayout;

	// TextView utilisée pour afficher le texte
	// Soit le texte est incorporé dans la barre qui se déplace en bas des boutons (embeddedTextLayout)
	// Soit on utilise une vue externe, fournie par setTextView
	private FrameLayout embeddedTextLayout; 
	private TextView externalTextView;

	private OnClickListener listener;

	/**
	 * Parallel lists indexed like buttonLayout's children: entry i holds the text resource, the
	 * active drawable and the inactive drawable of button i.
	 */
	private List<Integer> texts = new ArrayList<Integer>();
	private List<Integer> onDrawables = new ArrayList<Integer>();
	private List<Integer> offDrawables = new ArrayList<Integer>();
	private int color = 0;
	private int innerMargin = 0;
	private int imageSize = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Index of the selected button; it may hold a value outside the lists, in which case refresh
	 * shows an empty label.
	 */
	private int active = 0;
	private boolean textVisible = true;
	
	/**
	 * Only stored by their setters; they reach buttonLayout the next time setInnerMargin applies
	 * its padding.
	 */
	private int paddingTop = 0;
	private int paddingBottom = 0;
	
	public ButtonBar(Context context) {
		super(context);
		init(null);
	}
	
	public ButtonBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Layout pour les boutons
		// Il occupe toute la largeur de la vue
		buttonLayout = new LinearLayout(getContext());
		// Must run after buttonLayout exists because it sets that layout's padding; at this point
		// every value is still 0.
		setInnerMargin(innerMargin);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Layout pour le texte led
		embeddedTextLayout = new FrameLayout(getContext());
		embeddedTextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tmpTextView = new TextView(getContext());
		tmpTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		embeddedTextLayout.addView(tmpTextView);

		if(color != 0){
			setTextColor(color);
		}

		// Applies the embedded frame's visibility now, since no external view is set yet.
		setTextVisible(textVisible);
		
		addView(buttonLayout);
		addView(embeddedTextLayout);
		
	}
	
	public void setTextVisible(boolean textVisible){
		this.textVisible = textVisible;
		if(this.textVisible){
			if(this.externalTextView == null){
				this.embeddedTextLayout.setVisibility(View.VISIBLE);
			} else {
				this.embeddedTextLayout.setVisibility(View.GONE);
				this.externalTextView.setVisibility(View.VISIBLE);
			}
		} else {
			this.embeddedTextLayout.setVisibility(View.GONE);
			if(this.externalTextView != null){
				// INVISIBLE rather than GONE keeps the external view's space in its own layout.
				this.externalTextView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setPaddingTop(int paddingTop){
		this.paddingTop = paddingTop;
	}
	
	public void setPaddingBottom(int paddingBottom){
		this.paddingBottom = paddingBottom;
	}
	
	public void setInnerMargin(int margin){
		this.innerMargin = margin;
		this.buttonLayout.setPadding(innerMargin, this.paddingTop, innerMargin, this.paddingBottom);
	}
	
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}

	/**
	 * Switching to an external view hides the embedded frame; setting null restores the frame
	 * according to textVisible. refresh and setTextColor write to whichever view is current when
	 * they run.
	 */
	public void setTextView(TextView textView){
		this.externalTextView = textView;
		if(this.externalTextView == null){
			this.embeddedTextLayout.setVisibility(this.textVisible ? View.VISIBLE : View.GONE);
		} else {
			this.embeddedTextLayout.setVisibility(View.GONE);
		}
	}

	public void setImageSize(int size){ 
		this.imageSize = size;
		for(int i=0; i<buttonLayout.getChildCount(); i++){
			// Each child is expected to be built by getNewButton; the image gets square
			// size-by-size params.
			ImageView iv = (ImageView)((ViewGroup)buttonLayout.getChildAt(i)).getChildAt(0);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
		}
	}

	public void setTextColor(int color){
		this.color = color;

		if(this.externalTextView == null){
			TextView textView = (TextView)embeddedTextLayout.getChildAt(0);
			textView.setTextColor(color);
		} else {
			this.externalTextView.setTextColor(color);
		}
	}

	public int getActiveButton(){
		return this.active;
	}
	
	private void refresh(){
		
		int cpt = buttonLayout.getChildCount();
		int nbRemoved = 0;
		int nbRemovedBeforeActive = 0;
		// Starts false when active is outside texts; the loop below also clears it when the active
		// button is hidden, so the label goes blank.
		boolean active_ok = active >= 0 && active < texts.size();
		
		for(int i=0; i<cpt; i++){
			View view = buttonLayout.getChildAt(i);
			// Hidden buttons are GONE, so the visible ones share the row width;
			// nbRemovedBeforeActive counts hidden buttons left of the active one to find its
			// visual slot.
			if(view.getVisibility() == GONE){
				nbRemoved ++;
				if(i < active){
					nbRemovedBeforeActive ++;
				} else if(i == active) {
					active_ok = false;
				}
			}
			// Drawables are set even on hidden buttons, so a later setVisibility shows the right
			// state.
			if(i == this.active){
				((ImageView)((ViewGroup)view).getChildAt(0)).setBackgroundResource(onDrawables.get(i));
			} else {
				((ImageView)((ViewGroup)view).getChildAt(0)).setBackgroundResource(offDrawables.get(i));
			}
		}
		
		TextView tmpTextView;
		if(this.externalTextView == null){
			float margins = innerMargin*2;
			// Half the width of one visible slot. Example: width 400, innerMargin 20, 4 visible
			// buttons: 0.5*(400-40)/4 = 45.
			float buttonWidth = 0.5f*(((float)this.getWidth())-margins) / ((float)(cpt-nbRemoved));
			float centerX = ((float)this.getWidth()/2f);
			
			// Centre of the active slot: with active 1 and none hidden before it, 20 + 45 + 45*2 =
			// 155, so diff = 155 - 200 = -45 and the label frame, centred by this layout's
			// gravity, moves 45 px left.
			float left = innerMargin + buttonWidth + buttonWidth*((this.active-nbRemovedBeforeActive)*2);
			float diff = left - centerX;

			int marginLeft = Math.round(diff);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.embeddedTextLayout.getLayoutParams();
			params.leftMargin = marginLeft;
			this.embeddedTextLayout.setLayoutParams(params);
			tmpTextView = (TextView)embeddedTextLayout.getChildAt(0);
		} else {
			tmpTextView = this.externalTextView;
		}
		
		// The text lookup uses the logical index, not the visual slot.
		if ( active_ok )
			tmpTextView.setText(texts.get(active));
		else
			tmpTextView.setText("");
	}
	
	/**
	 * The first point where getWidth is non-zero, so a selection made earlier and the label
	 * position are applied here.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();	
	}
	public void setActiveButton(int num){
		this.active = num;
		// Before layout the width is 0 and the position maths has nothing to work with;
		// onSizeChanged runs refresh later.
		if(this.getWidth() > 0){
			refresh();
		}
	}
	
	public void add(int onDrawable, int offDrawable, int text){

		// Captured by the click handler as this button's index; it equals the new entry's position
		// in the three lists.
		final int finalIndex = buttonLayout.getChildCount();

		// A button added at the current active index starts highlighted, e.g. the first add while
		// active is 0.
		int drawable = active == finalIndex ? onDrawable : offDrawable;
		texts.add(text);
		onDrawables.add(onDrawable);
		offDrawables.add(offDrawable);

		ViewGroup newButtonView = getNewButton(drawable);
		newButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the already active button does nothing; otherwise a listener returning
				// false vetoes the change.
				if(active != finalIndex){
					boolean process = true;
					if(listener != null){
						process = listener.onClick(finalIndex);
					}
					if(process){
						setActiveButton(finalIndex);
					}
				}
			}
		});
		buttonLayout.addView(newButtonView);

	}

	/**
	 * Overloads View.setVisibility with an index. GONE takes the button out of the row so the rest
	 * widen, and refresh re-centres the label; index must belong to an added button.
	 */
	public void setVisibility(int index, boolean visible){
		View v = buttonLayout.getChildAt(index);
		if(visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
		refresh();
	}
	
	private ViewGroup getNewButton(int drawable){
		RelativeLayout layout = new RelativeLayout(getContext());
		// Weight 1 with fill width gives each button an equal share of the row.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LayoutParams(imageSize, imageSize));
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		imageView.setBackgroundResource(drawable);
		
		layout.addView(imageView);

		return layout;
	}
	
	/**
	 * Not View.OnClickListener: it receives the button index and returns whether the selection
	 * should change.
	 */
	public static interface OnClickListener {
		public abstract boolean onClick(int num);
	}

}
