/* Stand-in for the host platform's API: the registered types, by name. */
package gama.api.gaml.types;

import java.util.HashMap;

public class TypesManager extends HashMap<String, GamaType<?>> {}
