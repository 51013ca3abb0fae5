/*
 * Renders NexacroView and XplatformView into Spring mock responses and checks the content type and
 * the body. On success, the variables under outVariableList come first, then ErrorCode 0 and
 * ErrorMsg taken from successMessage, then the datasets under outDataSetList. With an exception in
 * the model and renamed error attributes, the code is -1, the message is the exception's, and no
 * dataset is written.
 */
package alrelix.web.ria.support.xplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alrelix.web.ria.support.xplatform.NexacroConverter;
import alrelix.web.ria.support.xplatform.Samples;
import alrelix.web.ria.support.xplatform.XplatformConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.View;

public class ViewsTest {

    /**
     * These are the ASCII record and unit separators, which split SSV records and the fields
     * within a record.
     */
    private static final String RS = "\u001e", US = "\u001f";

    private static MockHttpServletResponse render(View view, Map<String, Object> model) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        view.render(model, new MockHttpServletRequest(), response);
        return response;
    }

    private static Map<String, Object> model(Object variables, Object dataSets) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("outVariableList", variables);
        model.put("outDataSetList", dataSets);
        // Every test gets saved as its success message, which the normal-path tests expect as
        // ErrorMsg.
        model.put("successMessage", "saved");
        return model;
    }

    @Test
    public void nexacroViewAnswersInSsv() throws Exception {
        MockHttpServletResponse response = render(new NexacroView(), model(
                NexacroConverter.convertToVariableList(Collections.<String, Object>singletonMap("count", 2)),
                NexacroConverter.convertToDataSetList("output", Samples.item())));
        assertEquals("text/plain;charset=UTF-8", response.getContentType());
        String body = response.getContentAsString();
        // Only the start of the body is fixed: the charset header, count, the two error variables,
        // then the output header, whose first column _RowType_ comes before the Item fields.
        assertTrue(body, body.startsWith("SSV:UTF-8" + RS + "count:INT=2" + RS + "ErrorCode:INT=0" + RS + "ErrorMsg:STRING=saved" + RS
                + "Dataset:output" + RS + "_RowType_" + US + "name:STRING(255)" + US + "count:INT"));
        // The bean's row starts with its row-type flag N, followed by the name and count values.
        assertTrue(body, body.contains(RS + "N" + US + "pen" + US + "3" + US));
    }

    @Test
    public void nexacroViewAnswersAnExceptionUnderTheAttributesSet() throws Exception {
        NexacroView view = new NexacroView();
        // The renamed attributes replace the names ErrorCode and ErrorMsg in the output.
        view.setErrorCodeAttribute("code");
        view.setErrorMsgAttribute("message");
        Map<String, Object> model = model(null, null);
        model.put("exception", new IllegalStateException("no input"));
        String body = render(view, model).getContentAsString();
        // The whole body is compared, so nothing else is written: no saved message and no dataset.
        assertEquals("SSV:UTF-8" + RS + "code:INT=-1" + RS + "message:STRING=no input" + RS, body);
    }

    @Test
    public void xplatformViewAnswersInXml() throws Exception {
        MockHttpServletResponse response = render(new XplatformView(), model(
                XplatformConverter.convertToVariableList(Collections.<String, Object>singletonMap("count", 2)),
                XplatformConverter.convertToDataSetList("output", Samples.item())));
        // The XPlatform view answers in XML, with UTF-8 in the content type.
        assertEquals("text/xml;charset=UTF-8", response.getContentType());
        String body = response.getContentAsString();
        // As in SSV, the count variable comes before ErrorCode and ErrorMsg, and Parameters closes
        // before the output Dataset starts.
        assertTrue(body, body.contains("<Parameter id=\"count\" type=\"INT\">2</Parameter><Parameter id=\"ErrorCode\" type=\"INT\">0</Parameter>"
                + "<Parameter id=\"ErrorMsg\" type=\"STRING\">saved</Parameter></Parameters><Dataset id=\"output\">"));
        assertTrue(body, body.contains("<Row><Col id=\"name\">pen</Col><Col id=\"count\">3</Col>"));
    }

    @Test
    public void xplatformViewAnswersAnExceptionUnderTheAttributesSet() throws Exception {
        XplatformView view = new XplatformView();
        view.setErrorCodeAttribute("code");
        view.setErrorMsgAttribute("message");
        Map<String, Object> model = model(null, null);
        model.put("exception", new IllegalStateException("no input"));
        String body = render(view, model).getContentAsString();
        assertTrue(body, body.contains("<Parameters><Parameter id=\"code\" type=\"INT\">-1</Parameter>"
                + "<Parameter id=\"message\" type=\"STRING\">no input</Parameter></Parameters></Root>"));
        // No Dataset element appears when the model holds an exception.
        assertFalse(body, body.contains("<Dataset"));
    }
}
