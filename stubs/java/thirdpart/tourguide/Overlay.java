/*
 * Stand-in for the TourGuide library's Overlay (thirdpart.tourguide): the dim layer over the screen,
 * with a hole of the given style over the guided view. A tap on the layer goes to its click
 * listener; with no listener, disableClick(true) swallows taps and disableClick(false) lets them
 * reach the views below.
 */
package thirdpart.tourguide;

import android.view.View;

public class Overlay {

    public enum Style {
        Rectangle
    }

    boolean disableClick;
    Style style = Style.Rectangle;
    View.OnClickListener onClickListener;

    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
