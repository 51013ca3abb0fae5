/*
 * Answers an XPlatform client's save request the way NexacroController does, except that the
 * request is parsed here rather than by an argument resolver. The servlet request body is read as
 * PlatformXml in UTF-8, and the input dataset becomes User beans with their row types.
 * XplatformView then sends back the rows as dataset output, the per-row-type counts as variables
 * and a success message. Exceptions from save reach failed, which answers through the same view.
 */
package alrelix.example;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;

import alrelix.example.ExampleApp.User;
import alrelix.web.ria.support.xplatform.XplatformConverter;
import alrelix.web.ria.support.xplatform.view.XplatformView;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * POST /xplatform/save: the same as NexacroController for an XPlatform client, whose request is
 * read with HttpPlatformRequest in PlatformXml and answered through XplatformView.
 */
@Controller
public class XplatformController {

    @Autowired
    private XplatformView xplatformView;

    @PostMapping("/xplatform/save")
    public ModelAndView save(HttpServletRequest request) throws Exception {
        HttpPlatformRequest platformRequest = new HttpPlatformRequest(request, "PlatformXml", "UTF-8");
        // receiveData parses the body, and getData is called after it to get what was parsed.
        platformRequest.receiveData();
        PlatformData data = platformRequest.getData();
        DataSet input = data.getDataSet("input");
        if (input == null) {
            throw new IllegalArgumentException("The request holds no dataset input");
        }
        // XplatformConverterTest shows deleted rows coming first, then inserted and updated ones,
        // with unchanged rows not in the list.
        List<User> users = XplatformConverter.convertToObjectListWithRowType(input, User.class);
        String user = (String) XplatformConverter.convertToMap(data.getVariableList()).get("user");

        ModelAndView modelAndView = new ModelAndView(xplatformView);
        modelAndView.addObject(XplatformView.OUT_DATASET_LIST, XplatformConverter.convertToDataSetList("output", users));
        modelAndView.addObject(XplatformView.OUT_VARIABLE_LIST, XplatformConverter.convertToVariableList(ExampleApp.countByRowType(users)));
        modelAndView.addObject(XplatformView.SUCESS_MESSAGE, "Saved for " + user);
        return modelAndView;
    }

    @ExceptionHandler
    public ModelAndView failed(Exception exception) {
        return new ModelAndView(xplatformView, "exception", exception);
    }
}
