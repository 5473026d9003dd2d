/*
 * Holds a URL authority's host, optional port and IPv6 flag as an immutable value. equals and
 * hashCode use all three fields, and a null port matches only another null port. Both call methods
 * on host directly, so they throw NullPointerException when host is null.
 */
package app.browser;

import java.util.Objects;

public final class Authority {
    public final String host;
    public final Integer port;
    public final boolean isIpv6;

    public Authority(String host, Integer port, boolean isIpv6) {
        this.host = host;
        this.port = port;
        this.isIpv6 = isIpv6;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Authority)) {
            return false;
        }
        Authority other = (Authority) obj;
        return this.host.equals(other.host) && Objects.equals(this.port, other.port) && this.isIpv6 == other.isIpv6;
    }

    @Override
    public final int hashCode() {
        int hash = this.host.hashCode() * 31;
        Integer portValue = this.port;
        // For example, port 443 and isIpv6 true give (h*31 + 443)*31 + 1231, where h is the host's
        // hash.
        return Boolean.hashCode(this.isIpv6) + ((hash + (portValue == null ? 0 : portValue.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        String hostValue = this.host;
        Integer portValue = this.port;
        boolean ipv6 = this.isIpv6;
        StringBuilder sb = new StringBuilder("Authority(host=");
        sb.append(hostValue);
        sb.append(", port=");
        sb.append(portValue);
        sb.append(", isIpv6=");
        sb.append(ipv6);
        sb.append(")");
        return sb.toString();
    }
}
