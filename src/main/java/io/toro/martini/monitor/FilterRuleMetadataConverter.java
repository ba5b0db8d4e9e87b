/*
 * Narrows EntityConverter to filter rule entities and their metadata, passing both classes up
 * unchanged.
 */
package io.toro.martini.monitor;

public abstract class FilterRuleMetadataConverter<
        T1 extends GenericFilterRuleMetadataEntity, T2 extends FilterRuleMetadata>
    extends EntityConverter<T1, T2> {

  protected FilterRuleMetadataConverter(Class<T1> from, Class<T2> to) {
    super(from, to);
  }
}
