package com.elvalia.testutil;

import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Checks on the words that a window shows. */
public class Texts {

	/** Fails when a shown text under v is cut: taller than its view, or a word broken across lines. */
	public static void assertWhole(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) assertWhole(((ViewGroup) v).getChildAt(i));
		} else if (v instanceof TextView && ((TextView) v).getLayout() != null) {
			TextView t = (TextView) v;
			Layout l = t.getLayout();
			String s = t.getText().toString();
			assertTrue(s, l.getHeight() <= t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom());
			for (int i = 0; i < l.getLineCount() - 1; i++) assertTrue(s, Character.isWhitespace(s.charAt(l.getLineEnd(i) - 1)));
		}
	}
}
