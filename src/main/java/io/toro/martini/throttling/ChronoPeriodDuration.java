/*
 * Holds a date-based Period together with a time-based Duration, because java.time parses each of
 * these from only its own half of an ISO-8601 text. parse splits the text at 'T', and toString
 * joins the two parts back. The constructor is private, so parse is the only way to create one.
 */
package io.toro.martini.throttling;

import java.time.Duration;
import java.time.Period;
import java.util.Objects;

/**
 * A period of days, months and years plus a duration of hours, minutes and seconds, written in
 * ISO-8601 as in "P1DT2H".
 */
public final class ChronoPeriodDuration {

    private final Period period;
    private final Duration duration;

    private ChronoPeriodDuration(Period period, Duration duration) {
        this.period = period;
        this.duration = duration;
    }

    /**
     * @throws java.time.format.DateTimeParseException if the text is not ISO-8601
     */
    public static ChronoPeriodDuration parse(String text) {
        // For "P1DT2H", T is at index 3, so "P1D" becomes one day and "PT2H" becomes two hours.
        // For "P1D", with no T, the duration is zero.
        int time = text.indexOf('T');
        if (time < 0) {
            return new ChronoPeriodDuration(Period.parse(text), Duration.ZERO);
        }
        String datePart = text.substring(0, time);
        // Period.parse rejects a bare "P", so a text such as "PT5M" gets a zero period.
        Period period = datePart.equals("P") ? Period.ZERO : Period.parse(datePart);
        return new ChronoPeriodDuration(period, Duration.parse("P" + text.substring(time)));
    }

    @Override
    public String toString() {
        if (duration.isZero()) {
            return period.toString();
        }
        if (period.isZero()) {
            return duration.toString();
        }
        // Drops the duration's leading "P": "P1D" plus "PT2H" gives "P1DT2H". When both parts are
        // zero, the first branch returns "P0D".
        return period + duration.toString().substring(1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChronoPeriodDuration)) return false;
        ChronoPeriodDuration that = (ChronoPeriodDuration) o;
        // Compares each part separately, so "P1D" and "PT24H" are not equal.
        return period.equals(that.period) && duration.equals(that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(period, duration);
    }
}
