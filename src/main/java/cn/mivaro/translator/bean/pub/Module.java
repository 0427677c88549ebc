/*
 * Base entity whose id defaults to -1 and is marked skip for FieldProp handling.
 */
package cn.mivaro.translator.bean.pub;

import cn.mivaro.translator.annotation.FieldProp;

public class Module {
	@FieldProp(skip = true)
	public int id = -1;
}
