/*
 * Stand-in for IK Expression's org.wltea.expression.ExpressionEvaluator (no Maven artifact):
 * evaluate(String) hands the expression to Apache Commons JEXL 3. The Mapp formulas it gets are
 * filled-in comparisons and arithmetic such as 20>18, "a"=="a" && 3<=4 or (true)||false; an
 * undefined bare word counts as null, and an expression JEXL cannot parse throws.
 */
package org.wltea.expression;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

public class ExpressionEvaluator {
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    public static Object evaluate(String expression) {
        return JEXL.createExpression(expression).evaluate(new MapContext());
    }
}
