/*
 * Guava converter between the persisted monitor rule entity and the MonitorRuleMetadata domain
 * object. It copies name, cost, description, priority, invoke service, id and the enabled flag
 * field by field in both directions. A nested filter is not mapped here; it is handed to the first
 * converter in the injected list that reports support for it. When none supports the filter,
 * conversion fails with IllegalArgumentException.
 */
package io.toro.martini.monitor;

import com.google.common.base.Converter;

import java.util.Collections;
import java.util.List;

final class MonitorRuleMetadataConverter extends Converter<MonitorRuleMetadataEntity, MonitorRuleMetadata> {
    private final List<FilterRuleMetadataConverter> converters;

    public MonitorRuleMetadataConverter(List<FilterRuleMetadataConverter> converters) {
        // A null list becomes an empty one, so the lookup loop is always safe, but any rule that
        // carries a filter will then throw.
        this.converters = converters == null ? Collections.emptyList() : converters;
    }

    @Override
    protected MonitorRuleMetadata doForward(MonitorRuleMetadataEntity monitorRuleMetadataEntity) {
        GenericFilterRuleMetadataEntity filterRuleMetadataEntity = monitorRuleMetadataEntity.getFilter();
        // Name and cost are the builder's constructor arguments, and the other fields are chained
        // on.
        MonitorRuleMetadata.Builder builder = new MonitorRuleMetadata.Builder(
                monitorRuleMetadataEntity.getName(), monitorRuleMetadataEntity.getCost())
            .description(monitorRuleMetadataEntity.getDescription())
            .priority(monitorRuleMetadataEntity.getPriority())
            .invokeService(monitorRuleMetadataEntity.getInvokeService())
            .id(monitorRuleMetadataEntity.getId());
        // The builder is only ever switched on, so a disabled entity keeps whatever enabled state
        // the builder starts with.
        if (monitorRuleMetadataEntity.isEnabled()) {
            builder.enable();
        }
        if (filterRuleMetadataEntity != null) {
            // The converter is held as a raw EntityConverter, so its result is cast. A converter
            // that returns another type makes this throw ClassCastException.
            builder.filterRuleMetadata((FilterRuleMetadata) getSupportedConverter(filterRuleMetadataEntity)
                    .doForward(filterRuleMetadataEntity));
        }
        return builder.build();
    }

    @Override
    protected MonitorRuleMetadataEntity doBackward(MonitorRuleMetadata monitorRuleMetadata) {
        MonitorRuleMetadataEntity entity = new MonitorRuleMetadataEntity();
        entity.setName(monitorRuleMetadata.getName());
        entity.setDescription(monitorRuleMetadata.getDescription());
        entity.setId(monitorRuleMetadata.getId());
        entity.setCost(monitorRuleMetadata.getCost());
        entity.setEnabled(monitorRuleMetadata.isEnabled());
        entity.setPriority(monitorRuleMetadata.getPriority());
        FilterRuleMetadata filterRuleMetadata = monitorRuleMetadata.getFilterRuleMetadata();
        if (filterRuleMetadata != null) {
            // The cast requires the chosen converter to produce a GenericFilterRuleMetadataEntity,
            // because that is the only filter type the entity stores.
            entity.setFilter((GenericFilterRuleMetadataEntity) getSupportedConverter(filterRuleMetadata)
                    .doBackward(filterRuleMetadata));
        }
        entity.setInvokeService(monitorRuleMetadata.getInvokeService());
        return entity;
    }

    /**
     * Scans the list in order and returns the first converter that reports support, so list order
     * decides when several match. obj must be non-null, which both callers ensure.
     */
    private EntityConverter getSupportedConverter(Object obj) {
        for (EntityConverter converter : converters) {
            if (converter.support(obj)) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Class [" + obj.getClass() + "] not supported for monitor filter conversion");
    }
}
