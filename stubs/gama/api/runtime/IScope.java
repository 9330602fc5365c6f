/* Stand-in for the host platform's API: the scope an operator runs in, with one plain scope. */
package gama.api.runtime;

import gama.api.kernel.agent.IAgent;
import org.java_websocket.WebSocket;

public interface IScope {
	IAgent simulation();

	/** The connection to the client that runs the experiment. */
	WebSocket connection();

	record Of(IAgent simulation, WebSocket connection) implements IScope {}
}
