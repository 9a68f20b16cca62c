/*
 * Unit tests for value classes of the configuration API, built directly without a server. They
 * cover which product registrations are listed and the errors for unknown products and modules.
 * They also cover how a product group view merges service views and script URLs, and how service
 * view categories are created. A JAXB round trip checks the equality rules of
 * ProductResourceConfiguration, and further checks cover archive configuration defaults and the
 * text of one logical-model error code.
 */
package com.pb.spectrum.platform.server.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelErrorCodes;
import com.pb.spectrum.platform.server.config.api.archive.ArchiveConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ModuleRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistration;
import com.pb.spectrum.platform.server.config.api.resource.ProductRegistrations;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceConfigurationException;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.api.webview.ProductGroupView;
import com.pb.spectrum.platform.server.config.api.webview.ServiceView;
import com.pb.spectrum.platform.server.config.api.webview.ServiceViewRegistration;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class ConfigurationApiTest {

    @Test
    public void registrationsListOnlyNonSingletonModules() throws Exception {
        ProductRegistration a = new ProductRegistration("a", "A");
        // By the assertions, a module whose third argument is true is left out of the listing: a
        // keeps m but not s, b keeps nothing, c has no modules, so only a is listed.
        a.addModules(Arrays.asList(new ModuleRegistration("m", "M", false), new ModuleRegistration("s", "S", true)));
        ProductRegistration b = new ProductRegistration("b", "B");
        b.addModule(new ModuleRegistration("s", "S", true));
        ProductRegistrations registrations = new ProductRegistrations();
        registrations.addProductResourceManager(a);
        registrations.addProductResourceManager(b);
        registrations.addProductResourceManager(new ProductRegistration("c", "C"));

        Collection<ProductRegistration> listed = registrations.getProductResourceManagerRegistrations();
        assertEquals(1, listed.size());
        ProductRegistration only = listed.iterator().next();
        assertEquals("a", only.getName());
        assertEquals(1, only.getModules().size());
        assertEquals("M", only.getModule("m").getLabel());
        // The listing does not remove modules from a itself; a still reports both.
        assertEquals(2, a.getModules().size());
        // A missing product and a missing module give different messages, the latter naming
        // product and module as product/module.
        expectMissing(registrations, "x", "m", "Unable to find product: x");
        expectMissing(registrations, "a", "x", "Unable to find module: a/x");
    }

    /**
     * Fails if getModuleLabel returns normally; exceptions of any other type propagate and fail
     * the test as errors.
     */
    private static void expectMissing(ProductRegistrations registrations, String product, String module, String message) {
        try {
            registrations.getModuleLabel(product, module);
            fail();
        } catch (ProductResourceConfigurationException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void productGroupViewMergesRegisteredViews() {
        WebViewRegistration registration = new WebViewRegistration();
        registration.setProductName("p");
        // s1 appears twice; the test expects two views, with s0 first although added second, and
        // the later label "uno" replacing "one".
        registration.setServiceViews(Arrays.asList(new ServiceView("s1", "one"), new ServiceView("s0", "zero"),
                new ServiceView("s1", "uno")));
        registration.setJavascriptUrls(Arrays.asList("a.js", "b.js", "a.js"));
        ProductGroupView view = new ProductGroupView(registration);
        // Script URLs a, b, a, then b, c are expected to merge to a, b, c: duplicates dropped,
        // first-seen order kept.
        view.addJavascriptUrls(Arrays.asList("b.js", "c.js"));

        assertEquals("p", view.getProductName());
        assertEquals(2, view.getServiceViews().size());
        assertEquals("s0", view.getServiceViews().get(0).getServiceName());
        assertEquals("uno", view.getServiceView("s1").getLabel());
        assertEquals(Arrays.asList("a.js", "b.js", "c.js"), view.getJavascriptUrls());
    }

    @Test
    public void serviceViewCategoriesAreCreatedOnce() {
        ServiceViewRegistration registration = new ServiceViewRegistration("service", Collections.emptyList());
        // A null category name is expected to give the "Options" category, the very same object
        // that asking for "Options" returns, so only "Options" and "Other" exist afterwards.
        assertEquals("Options", registration.getCategory(null).getLabel());
        assertSame(registration.getCategory(null), registration.getCategory("Options"));
        assertEquals("Other", registration.getCategory("Other").getLabel());
        assertEquals(2, registration.getCategories().size());
    }

    @Test
    public void productResourceConfigurationRoundTripsThroughXml() throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("threads", "4");
        ProductResourceConfiguration configuration = new ProductResourceConfiguration(
                new ProductResourceIdentifier("p", "m", "r"), 3, properties, true, 128, 512, "-Xss1m",
                Collections.singletonMap("k", "v"), Collections.singletonMap("E", "e"));

        // Marshals to XML and reads back; the read copy must equal the original in equals and
        // toString.
        JAXBContext jaxb = JAXBContext.newInstance(ProductResourceConfiguration.class);
        StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal(configuration, xml);
        ProductResourceConfiguration read = (ProductResourceConfiguration) jaxb.createUnmarshaller()
                .unmarshal(new StringReader(xml.toString()));

        assertEquals(configuration, read);
        assertEquals(configuration.toString(), read.toString());
        assertEquals("4", read.getAsProperties().getProperty("threads"));
        // getAsProperties exposes the map as java.util.Properties but must not be written as an
        // XML element.
        assertFalse(xml.toString().contains("asProperties"));
        // By these assertions the override flag takes no part in equals or hashCode, while
        // maxActive does.
        read.setOverride(false);
        assertEquals(configuration, read);
        assertEquals(configuration.hashCode(), read.hashCode());
        read.setMaxActive(1);
        assertFalse(configuration.equals(read));
    }

    @Test
    public void archiveDefaultsAndErrorTexts() {
        ArchiveConfiguration archive = new ArchiveConfiguration();
        assertFalse(archive.isArchiveEnabled() || archive.isPurgeEnabled());
        assertEquals(45, archive.getArchiveRetain());
        // Quartz cron fields: second 0, minute 0, hour 0, any day of month, every month, on
        // Sunday, so midnight each Sunday.
        assertEquals("0 0 0 ? * SUN", archive.getCronExpression());
        assertEquals(ArchiveConfiguration.DeleteOperation.ALL, archive.getPurgeOperation());
        assertEquals(-1, archive.getMaxHistoryRecordCount());

        // getDetail is a format string with two placeholders, filled in order with the permission
        // and the model name.
        assertEquals("The user does not have the READ permission on the Logical Model: lm",
                String.format(LogicalModelErrorCodes.SDF_CFG_LM_ACCESS_DENIED.getDetail(), "READ", "lm"));
    }
}
