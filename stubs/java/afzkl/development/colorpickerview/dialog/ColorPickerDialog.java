// Stands in for afzkl's ColorPickerView library dialog, afzkl.development.colorpickerview.dialog.ColorPickerDialog.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog picking an ARGB colour with red, green, blue and alpha sliders above a preview.
 * {@code setAlphaSliderVisible(boolean)} shows or hides the alpha slider (hidden means opaque),
 * {@code getColor()} gives the picked colour.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private final View preview;
	private final SeekBar[] bars = new SeekBar[4];
	private final TextView alphaLabel;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 16, 32, 16);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		String[] labels = { "Red", "Green", "Blue", "Alpha" };
		int[] values = { Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor), Color.alpha(initialColor) };
		TextView label = null;
		// This stub picks with four RGBA SeekBars, while the library's dialog uses a
		// ColorPickerView with a saturation/value panel and a hue slider.
		for (int i = 0; i < 4; i++) {
			label = new TextView(context);
			label.setText(labels[i]);
			layout.addView(label);
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setProgress(values[i]);
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		alphaLabel = label;
		preview.setBackgroundColor(initialColor);
		setView(layout);
	}

	/** Shows or hides the alpha slider; hiding it makes the colour opaque. */
	public void setAlphaSliderVisible(boolean alphaVisible) {
		int visibility = alphaVisible ? View.VISIBLE : View.GONE;
		alphaLabel.setVisibility(visibility);
		bars[3].setVisibility(visibility);
		if (!alphaVisible) {
			bars[3].setProgress(255);
		}
	}

	/** The picked colour, ARGB. */
	public int getColor() {
		return Color.argb(bars[3].getProgress(), bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
