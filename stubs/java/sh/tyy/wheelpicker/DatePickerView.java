// Stand-in for DatePickerView of sh.tyy:wheelpicker (JitPack only, not served here): the project
// only declares a field of this type and calls none of its members, so it is the platform's
// DatePicker with the view constructor used when it is inflated.
package sh.tyy.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class DatePickerView extends DatePicker {

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
