package io.toro.martini.throttling;

import com.google.common.base.Converter;

import io.toro.martini.monitor.EntityConverter;
import io.toro.martini.monitor.FilterRuleMetadata;
import io.toro.martini.monitor.FilterRuleMetadataConverter;
import io.toro.martini.monitor.GenericFilterRuleMetadataEntity;

import java.util.List;

/**
 * Converts the rule metadata and its nested invocation rule and optional filter in both
 * directions.
 */
final class ThrottlingRuleMetadataConverter extends Converter<ThrottlingRuleMetadataEntity, ThrottlingRuleMetadata> {
    private final InvocationRuleConverter invocationRuleConverter;
    private final List<FilterRuleMetadataConverter> converters;

    public ThrottlingRuleMetadataConverter(InvocationRuleConverter invocationRuleConverter,
                                           List<FilterRuleMetadataConverter> converters) {
        this.invocationRuleConverter = invocationRuleConverter;
        this.converters = converters;
    }

    @Override
    protected ThrottlingRuleMetadataEntity doBackward(ThrottlingRuleMetadata monitorRuleMetadata) {
        ThrottlingRuleMetadataEntity entity = new ThrottlingRuleMetadataEntity(monitorRuleMetadata.getId());
        entity.setName(monitorRuleMetadata.getName());
        entity.setDescription(monitorRuleMetadata.getDescription());

        // The flag is set only when true, so a new entity keeps its own default for disabled
        // rules.
        if (monitorRuleMetadata.isEnabled()) {
            entity.setEnabled(true);
        }

        entity.setPriority(monitorRuleMetadata.getPriority());
        entity.setInvokeService(monitorRuleMetadata.getInvokeService());
        entity.setInvocationRule(invocationRuleConverter.doBackward(monitorRuleMetadata.getInvocationRule()));

        FilterRuleMetadata filterRuleMetadata = monitorRuleMetadata.getFilterRuleMetadata();
        // A rule without a filter leaves the entity's filter unset, and forward conversion skips
        // it.
        if (filterRuleMetadata != null) {
            entity.setFilter((GenericFilterRuleMetadataEntity)
                    getSupportedConverter(filterRuleMetadata).doBackward(filterRuleMetadata));
        }
        return entity;
    }

    @Override
    protected ThrottlingRuleMetadata doForward(ThrottlingRuleMetadataEntity monitorRuleEntity) {
        GenericFilterRuleMetadataEntity filterRuleMetadataEntity = monitorRuleEntity.getFilter();

        // Name and invocation rule are required Builder arguments; the remaining fields are
        // optional setters.
        ThrottlingRuleMetadata.Builder builder = new ThrottlingRuleMetadata.Builder(monitorRuleEntity.getName(),
                invocationRuleConverter.doForward(monitorRuleEntity.getInvocationRule()))
                .id(monitorRuleEntity.getId())
                .description(monitorRuleEntity.getDescription())
                .priority(monitorRuleEntity.getPriority())
                .invokeService(monitorRuleEntity.getInvokeService());

        if (monitorRuleEntity.isEnabled()) {
            builder.enable();
        }

        if (filterRuleMetadataEntity != null) {
            builder.filterRuleMetadata((FilterRuleMetadata)
                    getSupportedConverter(filterRuleMetadataEntity).doForward(filterRuleMetadataEntity));
        }

        return builder.build();
    }

    /**
     * The first converter in the list that supports the object wins; with none,
     * IllegalArgumentException is raised.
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
