/*
 * JPA entity for HTTP filter rules, stored in http_filter_rule and marked by discriminator "http"
 * within the GenericFilterRuleMetadataEntity hierarchy. It adds URL patterns, kept in their own
 * collection table that is joined on filter_rule_id. Equality extends the superclass check with an
 * order-insensitive comparison of those patterns.
 */
package io.toro.martini.monitor;

import java.util.Objects;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.apache.commons.collections4.CollectionUtils;

@Entity
@DiscriminatorValue("http")
@Table(name = "http_filter_rule")
public class HttpFilterRuleMetadataEntity extends GenericFilterRuleMetadataEntity {

    /**
     * Loaded lazily from the collection table; each element is non-null, and the sequence column
     * stores each element's list position.
     */
    @ElementCollection(targetClass = String.class, fetch = FetchType.LAZY)
    @CollectionTable(name = "http_filter_rule_url_pattern",
            joinColumns = @JoinColumn(name = "filter_rule_id"))
    @Column(name = "url_pattern", nullable = false)
    @OrderColumn(name = "sequence")
    private Set<String> watchedUrlPatterns;

    public HttpFilterRuleMetadataEntity() {
    }

    public HttpFilterRuleMetadataEntity(long id) {
        super(id);
    }

    public Set<String> getWatchedUrlPatterns() {
        return watchedUrlPatterns;
    }

    public void setWatchedUrlPatterns(Set<String> watchedUrlPatterns) {
        this.watchedUrlPatterns = watchedUrlPatterns;
    }

    /**
     * Superclass fields must match first. Patterns are then compared as collections with equal
     * element counts, regardless of order or collection type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HttpFilterRuleMetadataEntity)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HttpFilterRuleMetadataEntity that = (HttpFilterRuleMetadataEntity) o;
        return CollectionUtils.isEqualCollection(watchedUrlPatterns, that.watchedUrlPatterns);
    }

    /**
     * Combines the superclass hash with the pattern set's own hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), watchedUrlPatterns);
    }
}
