/*
 * Guards a Progress delegate against progress moving backwards. Each call is forwarded first, then
 * its fraction is compared with the previous one, and CheckFailedException is thrown if it is
 * smaller.
 */
package norterex;

class MonotonicProgressChecker implements Progress {
  final Progress delegate;

  private long largestValue;
  private long largestMaxValue;

  MonotonicProgressChecker(Progress delegate) {
    this.delegate = delegate;

    // With largestValue 0 and largestMaxValue 1, the first comparison is value*1 < 0, so only a
    // negative first value fails.
    largestMaxValue = 1;
  }

  @Override
  public void setProgress(long value, long maxValue) {
    delegate.setProgress(value, maxValue);

    // Fractions are compared by cross-multiplying instead of dividing, which also copes with
    // maxValue 0. After 3/10, reporting 1/4 tests 1*10 < 3*4, that is 10 < 12, and throws.
    if (value * largestMaxValue < largestValue * maxValue) {
      throw new CheckFailedException("value=" + value + ", largestMaxValue=" + largestMaxValue
          + ", largestValue=" + largestValue + ", maxValue=" + maxValue);
    }
    largestValue = value;
    largestMaxValue = maxValue;
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }
}
