/*
 * Converts between InvocationRuleEntity and InvocationRule by handing each object to the first
 * EntityConverter in the list whose support(...) accepts it, so list order decides the winner when
 * several match. Both directions use the same lookup, and an object that no converter supports
 * raises IllegalArgumentException.
 */
package io.toro.martini.throttling;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Converter;

import io.toro.martini.monitor.EntityConverter;

import java.util.List;

final class InvocationRuleConverter extends Converter<InvocationRuleEntity, InvocationRule> {
    private final List<EntityConverter> converters;

    public InvocationRuleConverter(List<EntityConverter> converters) {
        this.converters = converters;
    }

    @Override
    protected InvocationRuleEntity doBackward(InvocationRule invocationRule) {
        // The cast assumes the chosen converter yields an InvocationRuleEntity; a converter
        // returning anything else causes ClassCastException.
        return (InvocationRuleEntity) getSupportedConverter(invocationRule).doBackward(invocationRule);
    }

    @Override
    protected InvocationRule doForward(InvocationRuleEntity invocationRuleEntity) {
        return (InvocationRule) getSupportedConverter(invocationRuleEntity).doForward(invocationRuleEntity);
    }

    @SuppressWarnings("unchecked")
    private EntityConverter getSupportedConverter(Object obj) {
        // Scans the list in order on every call.
        for (EntityConverter converter : converters) {
            if (converter.support(obj)) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Class '" + obj.getClass() + "' not supported for invocation rule conversion");
    }

    @VisibleForTesting
    List<EntityConverter> getConverters() {
        return converters;
    }
}
