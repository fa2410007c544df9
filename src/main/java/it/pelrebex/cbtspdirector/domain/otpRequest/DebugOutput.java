/*
 * Carries timing figures and a timeout flag as plain values: four int timings, a list of per-path
 * times and a boolean. It has setters, getters and value-based equals, hashCode and toString. The
 * int fields start at 0 and the flag at false, so two freshly built instances are equal.
 */
package it.pelrebex.cbtspdirector.domain.otpRequest;

import java.util.List;

public class DebugOutput {
    private int precalculationTime;
    private int pathCalculationTime;
    /**
     * Compared and hashed as a whole list, so element order and count both matter; may be null.
     */
    private List<Integer> pathTimes;
    private int renderingTime;
    private int totalTime;
    private boolean timedOut;

    public int getPrecalculationTime() {
        return this.precalculationTime;
    }

    public int getPathCalculationTime() {
        return this.pathCalculationTime;
    }

    public List<Integer> getPathTimes() {
        return this.pathTimes;
    }

    public int getRenderingTime() {
        return this.renderingTime;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }

    public void setPrecalculationTime(final int precalculationTime) {
        this.precalculationTime = precalculationTime;
    }

    public void setPathCalculationTime(final int pathCalculationTime) {
        this.pathCalculationTime = pathCalculationTime;
    }

    public void setPathTimes(final List<Integer> pathTimes) {
        this.pathTimes = pathTimes;
    }

    public void setRenderingTime(final int renderingTime) {
        this.renderingTime = renderingTime;
    }

    public void setTotalTime(final int totalTime) {
        this.totalTime = totalTime;
    }

    public void setTimedOut(final boolean timedOut) {
        this.timedOut = timedOut;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DebugOutput)) return false;
        final DebugOutput other = (DebugOutput) o;
        // Symmetric-equality guard: a subclass that narrows canEqual is unequal to a DebugOutput
        // in both directions.
        if (!other.canEqual(this)) return false;
        // The five primitive fields are compared first, and the list is compared only when all of
        // them match.
        if (this.getPrecalculationTime() != other.getPrecalculationTime()) return false;
        if (this.getPathCalculationTime() != other.getPathCalculationTime()) return false;
        if (this.getRenderingTime() != other.getRenderingTime()) return false;
        if (this.getTotalTime() != other.getTotalTime()) return false;
        if (this.isTimedOut() != other.isTimedOut()) return false;
        final Object this$pathTimes = this.getPathTimes();
        final Object other$pathTimes = other.getPathTimes();
        if (this$pathTimes == null ? other$pathTimes != null : !this$pathTimes.equals(other$pathTimes)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DebugOutput;
    }

    /**
     * Hashes in the same order as equals, adding 79 for true, 97 for false and 43 for a null list.
     * For a fresh instance the last step overflows: 714924396*59+43 wraps to -769133553.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPrecalculationTime();
        result = result * PRIME + this.getPathCalculationTime();
        result = result * PRIME + this.getRenderingTime();
        result = result * PRIME + this.getTotalTime();
        result = result * PRIME + (this.isTimedOut() ? 79 : 97);
        final Object $pathTimes = this.getPathTimes();
        result = result * PRIME + ($pathTimes == null ? 43 : $pathTimes.hashCode());
        return result;
    }

    /**
     * Prints fields in declaration order, so pathTimes appears between pathCalculationTime and
     * renderingTime, unlike in equals and hashCode.
     */
    @Override
    public String toString() {
        return "DebugOutput(precalculationTime=" + this.getPrecalculationTime() + ", pathCalculationTime=" + this.getPathCalculationTime() + ", pathTimes=" + this.getPathTimes() + ", renderingTime=" + this.getRenderingTime() + ", totalTime=" + this.getTotalTime() + ", timedOut=" + this.isTimedOut() + ")";
    }
}
