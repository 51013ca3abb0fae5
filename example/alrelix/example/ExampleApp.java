/*
 * Starts an embedded Tomcat on localhost with one Spring DispatcherServlet at the root, whose
 * application context is built from Config. Config adds NexacroArgumentResolver so handler methods
 * can take a PlatformData parameter. It also declares both views and both controllers as beans,
 * and each controller gets its view by autowiring. countByRowType is the tally both controllers
 * send back to the client. main then blocks until the server is told to stop.
 */
package alrelix.example;

import alrelix.web.ria.support.xplatform.model.RowType;
import alrelix.web.ria.support.xplatform.model.RowTypeEntity;
import alrelix.web.ria.support.xplatform.resolver.NexacroArgumentResolver;
import alrelix.web.ria.support.xplatform.view.NexacroView;
import alrelix.web.ria.support.xplatform.view.XplatformView;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The example app: Spring's DispatcherServlet on an embedded Tomcat at localhost, port from -Dport=
 * (8080 by default), serving NexacroController and XplatformController.
 */
public class ExampleApp {

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        // Tomcat keeps its work files under a base directory, and a fresh temporary one is created
        // on every start.
        tomcat.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
        // Integer.getInteger reads the system property port and falls back to 8080 when it is
        // missing or not an integer.
        tomcat.setPort(Integer.getInteger("port", 8080));
        tomcat.getConnector().setProperty("address", "localhost");
        Context context = tomcat.addContext("", null);
        // The context is registered but not refreshed here; the DispatcherServlet refreshes it
        // when the servlet is initialized.
        AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
        spring.register(Config.class);
        // Load-on-startup makes Tomcat initialize the servlet, and so build the Spring context,
        // during start rather than on the first request.
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(spring)).setLoadOnStartup(1);
        context.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        tomcat.getServer().await();
    }

    @Configuration
    @EnableWebMvc
    public static class Config implements WebMvcConfigurer {

        @Override
        public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
            resolvers.add(new NexacroArgumentResolver());
        }

        @Bean
        public NexacroView nexacroView() {
            return new NexacroView();
        }

        @Bean
        public XplatformView xplatformView() {
            return new XplatformView();
        }

        @Bean
        public NexacroController nexacroController() {
            return new NexacroController();
        }

        @Bean
        public XplatformController xplatformController() {
            return new XplatformController();
        }
    }

    /** A row of the dataset "input" that a client sends. */
    public static class User implements RowTypeEntity {
        private String id;
        private String name;
        private int age;
        private RowType rowType;

        public RowType getRowType() {
            return rowType;
        }

        public void setRowType(RowType rowType) {
            this.rowType = rowType;
        }
    }

    /**
     * Counts users per row type into a map with exactly the keys INSERT, UPDATE and DELETE, in
     * that order, since LinkedHashMap keeps insertion order. Users with any other row type or none
     * are not counted, and an empty list gives three zeros. For rows typed DELETE, INSERT, UPDATE,
     * INSERT the result is {INSERT=2, UPDATE=1, DELETE=1}.
     */
    static Map<String, Object> countByRowType(List<User> users) {
        Map<String, Object> counts = new LinkedHashMap<String, Object>();
        for (RowType rowType : new RowType[] {RowType.INSERT, RowType.UPDATE, RowType.DELETE}) {
            // count() returns a long, and the cast boxes each value as an Integer, which ViewsTest
            // shows being written as an INT variable.
            counts.put(rowType.name(), (int) users.stream().filter(user -> user.rowType == rowType).count());
        }
        return counts;
    }
}
