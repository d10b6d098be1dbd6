/*
 * Immutable three-value holder with value equality and a null-tolerant hash. The constructor takes
 * an HttpResponse and a NetworkResult as second and third, while the fields themselves are plain
 * Object.
 */
package core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import net.HttpResponse;

import response.NetworkResult;

public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object first, HttpResponse second, NetworkResult third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple triple = (Triple) obj;
        // Each component compares with Intrinsics.areEqual, so matching nulls count as equal.
        if (!Intrinsics.areEqual(this.first, triple.first) || !Intrinsics.areEqual(this.second, triple.second) || !Intrinsics.areEqual(this.third, triple.third)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        int i = 0;
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        // The hash is (31 × h1 + h2) × 31 + h3, with null counting as 0. For example, component
        // hashes 1, 2 and 3 give (31 + 2) × 31 + 3 = 1,026.
        int hashCode2 = (hashCode + (second == null ? 0 : second.hashCode())) * 31;
        Object third = this.third;
        if (third != null) {
            i = third.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public final String toString() {
        // Prints as (first, second, third).
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
