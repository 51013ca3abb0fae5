/*
 * Answers a Nexacro client's save request. NexacroArgumentResolver builds the PlatformData from
 * the request, and its input dataset becomes User beans that carry their row types. The autowired
 * NexacroView sends these back as dataset output, with the per-row-type counts as variables and a
 * success message naming the client's user variable. Any exception that save throws is handled by
 * failed, which renders through the same view so the client still gets an answer in its own
 * format.
 */
package alrelix.example;

import com.nexacro17.xapi.data.DataSet;
import com.nexacro17.xapi.data.PlatformData;

import alrelix.example.ExampleApp.User;
import alrelix.web.ria.support.xplatform.NexacroConverter;
import alrelix.web.ria.support.xplatform.view.NexacroView;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * POST /nexacro/save: a Nexacro client's dataset "input" and variables in, through
 * NexacroArgumentResolver; the rows with their row types and a count per row type out, through
 * NexacroView.
 */
@Controller
public class NexacroController {

    @Autowired
    private NexacroView nexacroView;

    @PostMapping("/nexacro/save")
    public ModelAndView save(PlatformData data) throws Exception {
        DataSet input = data.getDataSet("input");
        if (input == null) {
            throw new IllegalArgumentException("The request holds no dataset input");
        }
        List<User> users = NexacroConverter.convertToObjectListWithRowType(input, User.class);
        // Variable values come back as strings, so the cast holds; without a user variable the
        // message reads Saved for null.
        String user = (String) NexacroConverter.convertToMap(data.getVariableList()).get("user");

        ModelAndView modelAndView = new ModelAndView(nexacroView);
        modelAndView.addObject(NexacroView.OUT_DATASET_LIST, NexacroConverter.convertToDataSetList("output", users));
        modelAndView.addObject(NexacroView.OUT_VARIABLE_LIST, NexacroConverter.convertToVariableList(ExampleApp.countByRowType(users)));
        modelAndView.addObject(NexacroView.SUCESS_MESSAGE, "Saved for " + user);
        return modelAndView;
    }

    @ExceptionHandler
    public ModelAndView failed(Exception exception) {
        return new ModelAndView(nexacroView, "exception", exception);
    }
}
