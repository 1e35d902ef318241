/*
 * Abstract Serializable supertype that both CFGConfig and CFGFeature extend.
 */
package io.talvodex;

import java.io.Serializable;

abstract class BaseModel implements Serializable {
}
