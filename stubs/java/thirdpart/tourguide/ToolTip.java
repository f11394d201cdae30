/*
 * Stand-in for the TourGuide library's ToolTip (thirdpart.tourguide): the title and description
 * shown beside the guided view, their background colour and the side they stand on.
 */
package thirdpart.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    String title;
    String description;
    int backgroundColor = Color.parseColor("#3498db");
    int gravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** Gravity.TOP puts the tip above the view, BOTTOM below, LEFT/RIGHT beside it; CENTER_HORIZONTAL centres it on the view. */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
