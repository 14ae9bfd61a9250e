/*
 * Serializable base class that most value objects here extend; it adds no fields.
 */
package com.belvora.chemoo.vo;

import java.io.Serializable;

/**
 * 所有实体类的父类</br>
 *
 */
public class BaseVO implements Serializable {

	private static final long serialVersionUID = -5279748774418113792L;

}
