// Stand-in for the host product's PortalMetrics type, which no registry serves; nothing here calls a member of it.
package com.torneno.publicportal.service.data;

public interface PortalMetrics {
}
