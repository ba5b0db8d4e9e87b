/*
 * An immutable billing summary with total cost, invoke count and a start and end date. Values are
 * set through an optional chained Builder and copied into the private constructor.
 */
package io.toro.martini.monitor;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * The total cost and number of the invokes in a period.
 */
public final class MonetizationBill {

    private final BigDecimal totalCost;
    /**
     * Boxed Long rather than long, so it stays null when totalInvokes(...) was never called.
     */
    private final Long totalInvokes;
    private final LocalDateTime startDate;
    private final LocalDateTime endDate;

    private MonetizationBill(Builder builder) {
        this.totalCost = builder.totalCost;
        this.totalInvokes = builder.totalInvokes;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public Long getTotalInvokes() {
        return totalInvokes;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    /**
     * The builder has no required values and no defaults, so any field left unset is null in the
     * built bill.
     */
    public static final class Builder {
        private BigDecimal totalCost;
        private Long totalInvokes;
        private LocalDateTime startDate;
        private LocalDateTime endDate;

        public Builder totalCost(BigDecimal totalCost) {
            this.totalCost = totalCost;
            return this;
        }

        public Builder totalInvokes(Long totalInvokes) {
            this.totalInvokes = totalInvokes;
            return this;
        }

        public Builder startDate(LocalDateTime startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDateTime endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * Each call creates a new bill from the builder's current values.
         */
        public MonetizationBill build() {
            return new MonetizationBill(this);
        }
    }
}
