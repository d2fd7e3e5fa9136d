package com.selnofen.core.util;

import java.io.Serializable;

/**
 * A value that can weigh itself for a size-bounded cache and be serialized into it.
 */
public interface ISizable extends Serializable {

	int sizeOf();
}
