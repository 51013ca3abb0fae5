/*
 * Checks that NexacroArgumentResolver accepts only a PlatformData parameter and fills it from the
 * SSV body of a mock servlet request, keeping the variables, row values and deleted rows.
 */
package alrelix.web.ria.support.xplatform.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nexacro17.xapi.data.DataSet;
import com.nexacro17.xapi.data.PlatformData;

import alrelix.web.ria.support.xplatform.Samples;

import org.junit.Test;
import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.ServletWebRequest;

public class NexacroArgumentResolverTest {

    /**
     * This method is never called; it only gives the test a PlatformData parameter at index 0 and
     * a String parameter at index 1.
     */
    public void handler(PlatformData data, String other) {
    }

    @Test
    public void resolvesAPlatformDataParameterFromTheRequestBody() throws Exception {
        NexacroArgumentResolver resolver = new NexacroArgumentResolver();
        MethodParameter parameter = new MethodParameter(getClass().getMethod("handler", PlatformData.class, String.class), 0);
        assertTrue(resolver.supportsParameter(parameter));
        assertFalse(resolver.supportsParameter(new MethodParameter(parameter.getMethod(), 1)));

        // The model container and binder factory are passed as null, since the resolver needs only
        // the web request here.
        PlatformData data = (PlatformData) resolver.resolveArgument(parameter, null, new ServletWebRequest(Samples.request(Samples.SSV)), null);
        assertEquals("kim", data.getVariableList().get(0).getString());
        DataSet input = data.getDataSet("input");
        // The deleted u4 counts among removed rows, not current ones, so three rows remain; u3 at
        // index 2 holds 52, its updated age.
        assertEquals(3, input.getRowCount());
        assertEquals(1, input.getRemovedRowCount());
        assertEquals("u3", input.getString(2, "id"));
        assertEquals(52, input.getInt(2, "age"));
        assertEquals("[0, 1, 2]", "[" + input.getRowType(0) + ", " + input.getRowType(1) + ", " + input.getRowType(2) + "]");
    }
}
