/*
 * Empty Serializable root type; BaseRecyclerAdapter accepts only its subclasses as items.
 */
package com.brivetor.media.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
