/*
 * Converts between the stored text form and ChronoPeriodDuration, parsing the text going forward
 * and writing toString going back.
 */
package io.toro.martini.throttling;

import com.google.common.base.Converter;

final class ChronoPeriodDurationConverter extends Converter<ChronoPeriodDurationEntity, ChronoPeriodDuration> {
    @Override
    public ChronoPeriodDuration doForward(ChronoPeriodDurationEntity entity) {
        return ChronoPeriodDuration.parse(entity.getISO8601DurationText());
    }

    @Override
    public ChronoPeriodDurationEntity doBackward(ChronoPeriodDuration periodDuration) {
        return new ChronoPeriodDurationEntity(periodDuration.toString());
    }
}
