/*
 * Translates ThrottlingRuleMetadata to and from ThrottlingRuleMetadataEntity field by field,
 * handing the invocation rule to InvocationRuleConverter and the optional filter to the first
 * FilterRuleMetadataConverter whose support(...) accepts it. The repository calls doForward on
 * every entity it reads and doBackward plus doForward on every save.
 */
package io.toro.martini.throttling;

import com.google.common.base.Converter;

import io.toro.martini.monitor.EntityConverter;
import io.toro.martini.monitor.FilterRuleMetadata;
import io.toro.martini.monitor.FilterRuleMetadataConverter;
import io.toro.martini.monitor.GenericFilterRuleMetadataEntity;

import java.util.List;

final class ThrottlingRuleMetadataConverter extends Converter<ThrottlingRuleMetadataEntity, ThrottlingRuleMetadata> {
    private final InvocationRuleConverter invocationRuleConverter;
    private final List<FilterRuleMetadataConverter> converters;

    public ThrottlingRuleMetadataConverter(InvocationRuleConverter invocationRuleConverter,
                                           List<FilterRuleMetadataConverter> converters) {
        this.invocationRuleConverter = invocationRuleConverter;
        this.converters = converters;
    }

    @Override
    protected ThrottlingRuleMetadataEntity doBackward(ThrottlingRuleMetadata throttlingRuleMetadata) {
        // The entity is created with the domain object's id, which lets the repository's merge
        // match it to an existing row.
        ThrottlingRuleMetadataEntity entity = new ThrottlingRuleMetadataEntity(throttlingRuleMetadata.getId());
        entity.setName(throttlingRuleMetadata.getName());
        entity.setDescription(throttlingRuleMetadata.getDescription());

        // enabled is set only when true; otherwise the entity keeps whatever default its
        // superclass gives.
        if (throttlingRuleMetadata.isEnabled()) {
            entity.setEnabled(true);
        }

        entity.setPriority(throttlingRuleMetadata.getPriority());
        entity.setInvokeService(throttlingRuleMetadata.getInvokeService());
        // The invocation rule is converted unconditionally, so an unsupported rule type throws
        // IllegalArgumentException from InvocationRuleConverter.
        entity.setInvocationRule(invocationRuleConverter.doBackward(throttlingRuleMetadata.getInvocationRule()));

        FilterRuleMetadata filterRuleMetadata = throttlingRuleMetadata.getFilterRuleMetadata();
        // A missing filter leaves the entity's filter unset rather than converting null.
        if (filterRuleMetadata != null) {
            entity.setFilter((GenericFilterRuleMetadataEntity)
                    getSupportedConverter(filterRuleMetadata).doBackward(filterRuleMetadata));
        }
        return entity;
    }

    @Override
    protected ThrottlingRuleMetadata doForward(ThrottlingRuleMetadataEntity throttlingRuleEntity) {
        GenericFilterRuleMetadataEntity filterRuleMetadataEntity = throttlingRuleEntity.getFilter();

        // The builder takes the name and the converted invocation rule up front; the remaining
        // fields are set through chained calls.
        ThrottlingRuleMetadata.Builder builder = new ThrottlingRuleMetadata.Builder(throttlingRuleEntity.getName(),
                invocationRuleConverter.doForward(throttlingRuleEntity.getInvocationRule()))
                .id(throttlingRuleEntity.getId())
                .description(throttlingRuleEntity.getDescription())
                .priority(throttlingRuleEntity.getPriority())
                .invokeService(throttlingRuleEntity.getInvokeService());

        // enable() is called only for enabled entities, so a disabled entity produces whatever the
        // builder defaults to.
        if (throttlingRuleEntity.isEnabled()) {
            builder.enable();
        }

        // A null filter column leaves the metadata without a filter.
        if (filterRuleMetadataEntity != null) {
            builder.filterRuleMetadata((FilterRuleMetadata)
                    getSupportedConverter(filterRuleMetadataEntity).doForward(filterRuleMetadataEntity));
        }

        return builder.build();
    }

    /**
     * Walks the filter converters as raw EntityConverters and returns the first that supports the
     * object; none raises IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    private EntityConverter getSupportedConverter(Object obj) {
        for (EntityConverter converter : converters) {
            if (converter.support(obj)) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Class '" + obj.getClass() + "' not supported for monitor filter conversion");
    }
}
