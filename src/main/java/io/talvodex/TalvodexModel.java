package io.talvodex;

import java.io.Serializable;

/**
 * Marks the types that TalvodexStorage writes with Java serialization.
 */
abstract class TalvodexModel implements Serializable { }
