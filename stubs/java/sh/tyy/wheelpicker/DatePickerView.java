// Stand-in for DatePickerView of sh.tyy:wheelpicker (JitPack only, not served here): the project
// only declares a field of this type and calls none of its members, so it is an empty class.
package sh.tyy.wheelpicker;

/**
 * Empty stub with no members, unlike the library's picker view.
 */
public class DatePickerView {
}
