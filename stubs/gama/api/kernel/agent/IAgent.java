/* Stand-in for the host platform's API: an agent, here the simulation with its displays. */
package gama.api.kernel.agent;

import gama.api.ui.IDisplaySurface;

public interface IAgent {
	/** The surface of this simulation's display of that name. */
	IDisplaySurface getDisplaySurface(String name);
}
