/*
 * Preference row that shows an image and, if given, a text, whose resource ids come from plain img
 * and txt XML attributes with no namespace. The ids are read once in the constructors and applied
 * each time the row's view is bound, and the row never stores a value.
 */
package com.dratatia.smartclassiclwp;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AdOption extends Preference {
	private int imageRes=0;
	private int textRes=0;
	
	/**
	 * With no attributes, both ids stay 0.
	 */
	public AdOption(Context context) {
		super(context);
	}
    public AdOption(Context context, AttributeSet attrs) {
    	super(context, attrs);
		imageRes = attrs.getAttributeResourceValue(null, "img", 0);
		textRes = attrs.getAttributeResourceValue(null, "txt", 0);
    }
    public AdOption(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		imageRes = attrs.getAttributeResourceValue(null, "img", 0);
		textRes = attrs.getAttributeResourceValue(null, "txt", 0);
    }
	@Override
	public boolean isPersistent() {
		return false;
	}
	@Override
	protected void onBindView(View v) {
		super.onBindView(v);
		//Set up image
		ImageView imageView = v.findViewById(R.id.iv);
		imageView.setImageResource(imageRes);
		//Set up text
		if(textRes!=0){
			final TextView textView = v.findViewById(R.id.tv);
			textView.setText(textRes);
		}
	}
}
