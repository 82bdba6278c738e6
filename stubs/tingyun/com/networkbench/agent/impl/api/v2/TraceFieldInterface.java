// Stand-in for the Tingyun APM agent (com.networkbench, not served): the marker interface its build plugin
// adds to traced classes.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
