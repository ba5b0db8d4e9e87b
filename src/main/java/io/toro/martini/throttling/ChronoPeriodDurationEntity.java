/*
 * Embeddable value that holds a duration as ISO 8601 text, with equality and hashing based on that
 * text alone.
 */
package io.toro.martini.throttling;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class ChronoPeriodDurationEntity {

    private String iso8601DurationText;

    public ChronoPeriodDurationEntity() {
    }

    public ChronoPeriodDurationEntity(String iso8601DurationText) {
        this.iso8601DurationText = iso8601DurationText;
    }

    public String getISO8601DurationText() {
        return iso8601DurationText;
    }

    public void setISO8601DurationText(String iso8601DurationText) {
        this.iso8601DurationText = iso8601DurationText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass()) return false;
        ChronoPeriodDurationEntity that = (ChronoPeriodDurationEntity) o;
        // Text is compared exactly, so "PT60M" and "PT1H" differ. This side's text must be
        // non-null, or the call throws NullPointerException.
        return iso8601DurationText.equals(that.iso8601DurationText);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null text and still returns a value.
        return Objects.hash(iso8601DurationText);
    }
}
