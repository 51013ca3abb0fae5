/*
 * Not an X-API class: the stand-in's own writer and reader of the two wire formats, "PlatformXml"
 * and "PlatformSsv", for PlatformData.saveXml and the tx stand-ins. A real app uses the vendor's
 * jar in place of stubs/.
 */
package com.tobesoft.xplatform.data;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class WireFormat {

    /** The type names, indexed by data type code. */
    private static final String[] TYPES = {"", "", "STRING", "INT", "BOOLEAN", "LONG", "FLOAT", "DOUBLE",
            "BIGDECIMAL", "DATE", "TIME", "DATETIME", "BLOB"};
    private static final String[] XML_ROW_TYPES = {null, "insert", "update"};
    private static final String SSV_ROW_TYPES = "NIU";
    private static final char RS = 0x1E, US = 0x1F, ETX = 0x03;

    private WireFormat() {
    }

    /**
     * The MIME type that goes with a content type name; one this stand-in does not speak ends here.
     */
    public static String mimeType(String contentType) {
        if ("PlatformXml".equals(contentType)) {
            return "text/xml";
        }
        if ("PlatformSsv".equals(contentType)) {
            return "text/plain";
        }
        throw new IllegalArgumentException("The X-API stand-in does not speak the content type " + contentType);
    }

    public static void write(PlatformData data, String contentType, String charset, Writer out) throws Exception {
        if (mimeType(contentType).equals("text/xml")) {
            writeXml(data, charset, out);
        } else {
            writeSsv(data, charset, out);
        }
        out.flush();
    }

    /**
     * Reads variables and datasets into data, each dataset made by data.newDataSet.
     */
    public static void read(PlatformData data, String contentType, Reader in) throws Exception {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            text.append(buffer, 0, n);
        }
        if (mimeType(contentType).equals("text/xml")) {
            readXml(data, text.toString());
        } else {
            readSsv(data, text.toString());
        }
    }

    static int type(Object value) {
        Class<?>[] classes = {Integer.class, Boolean.class, Long.class, Float.class, Double.class, BigDecimal.class};
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].isInstance(value)) {
                return i + 3;
            }
        }
        return value instanceof Date ? 11 : value instanceof byte[] ? 12 : 2;
    }

    private static int type(String name) {
        if (name == null) {
            return 2;
        }
        name = name.toUpperCase(Locale.ROOT);
        int type = name.equals("DECIMAL") ? 8 : Arrays.asList(TYPES).indexOf(name);
        return type < 2 ? 2 : type;
    }

    static String text(Object value, int type) {
        if (value instanceof Date) {
            String pattern = type == 9 ? "yyyyMMdd" : type == 10 ? "HHmmssSSS" : "yyyyMMddHHmmssSSS";
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        return value == null ? null : value.toString();
    }

    /**
     * A date, time or date time is read by its length: yyyyMMdd, HHmmssSSS, yyyyMMddHHmmss[SSS].
     */
    static Object parse(String text, int type) {
        if (text == null || text.equals(String.valueOf(ETX)) || (text.isEmpty() && type != 2)) {
            return null;
        }
        switch (type) {
        case 3:
            return Integer.valueOf(text.trim());
        case 4:
            return text.equalsIgnoreCase("true") || text.equals("1");
        case 5:
            return Long.valueOf(text.trim());
        case 6:
            return Float.valueOf(text);
        case 7:
            return Double.valueOf(text);
        case 8:
            return new BigDecimal(text.trim());
        case 9:
        case 10:
        case 11:
            String pattern = text.length() == 9 ? "HHmmssSSS" : "yyyyMMddHHmmssSSS".substring(0, Math.min(text.length(), 17));
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a date: " + text, e);
            }
        case 12:
            return Base64.getDecoder().decode(text);
        default:
            return text;
        }
    }

    private static void writeSsv(PlatformData data, String charset, Writer out) throws Exception {
        out.append("SSV:").append(charset).append(RS);
        for (Variable variable : data.getVariableList().variables) {
            out.append(variable.name).append(':').append(TYPES[variable.type]);
            if (variable.value != null) {
                out.append('=').append(variable.getString());
            }
            out.append(RS);
        }
        for (DataSet dataSet : data.getDataSetList().dataSets) {
            out.append("Dataset:").append(dataSet.name).append(RS).append("_RowType_");
            for (ColumnHeader column : dataSet.columns) {
                // Because no size is kept, this stub writes (255) after every STRING column and no
                // size after any other type, whatever size the request declared, such as
                // id:STRING(32) in the test sample.
                out.append(US).append(column.name).append(':').append(TYPES[column.type]).append(column.type == 2 ? "(255)" : "");
            }
            out.append(RS);
            for (int i = 0; i < dataSet.rows.size(); i++) {
                writeSsvRow(out, dataSet, SSV_ROW_TYPES.charAt(dataSet.rowTypes.get(i)), dataSet.rows.get(i));
            }
            for (Object[] row : dataSet.removedRows) {
                writeSsvRow(out, dataSet, 'D', row);
            }
            out.append(RS);
        }
    }

    private static void writeSsvRow(Writer out, DataSet dataSet, char rowType, Object[] row) throws Exception {
        out.append(rowType);
        for (int i = 0; i < row.length; i++) {
            out.append(US).append(row[i] == null ? String.valueOf(ETX) : text(row[i], dataSet.columns.get(i).type));
        }
        out.append(RS);
    }

    private static void readSsv(PlatformData data, String text) {
        String[] records = text.split(String.valueOf(RS), -1);
        DataSet dataSet = null;
        // records[0] is the header, "SSV" with the charset
        for (int i = 1; i < records.length; i++) {
            String[] units = records[i].split(String.valueOf(US), -1);
            if (records[i].startsWith("Dataset:")) {
                dataSet = data.newDataSet(records[i].substring("Dataset:".length()));
                data.getDataSetList().add(dataSet);
            } else if (dataSet == null) {
                for (String unit : units) {
                    if (!unit.isEmpty()) {
                        int equals = unit.indexOf('=');
                        String[] head = head(equals < 0 ? unit : unit.substring(0, equals));
                        int type = type(head[1]);
                        Object value = equals < 0 ? null : parse(unit.substring(equals + 1), type);
                        data.getVariableList().variables.add(new Variable(head[0], type, value));
                    }
                }
            } else if (records[i].isEmpty()) {
                dataSet = null;
            } else if (units[0].equals("_RowType_")) {
                for (int j = 1; j < units.length; j++) {
                    String[] head = head(units[j]);
                    dataSet.addColumn(head[0], type(head[1]));
                }
            } else if (!units[0].equals("_Const_") && !units[0].equals("O")) {
                // an O record holds the original values of the updated row before it, which no caller reads
                Object[] row = new Object[dataSet.columns.size()];
                for (int j = 1; j < units.length && j <= row.length; j++) {
                    row[j - 1] = parse(units[j], dataSet.columns.get(j - 1).type);
                }
                if (units[0].equals("D")) {
                    dataSet.removedRows.add(row);
                } else {
                    dataSet.addRow(SSV_ROW_TYPES.indexOf(units[0]), row);
                }
            }
        }
    }

    /** id[:TYPE[(size)]] gives {id, TYPE}, TYPE null when absent. */
    private static String[] head(String unit) {
        int colon = unit.indexOf(':');
        if (colon < 0) {
            return new String[] {unit, null};
        }
        String type = unit.substring(colon + 1);
        int parenthesis = type.indexOf('(');
        return new String[] {unit.substring(0, colon), parenthesis < 0 ? type : type.substring(0, parenthesis)};
    }

    private static void writeXml(PlatformData data, String charset, Writer out) throws XMLStreamException {
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        xml.writeStartDocument(charset, "1.0");
        xml.writeStartElement("Root");
        xml.writeDefaultNamespace(data.xmlNamespace());
        xml.writeAttribute("ver", "4000");
        xml.writeStartElement("Parameters");
        for (Variable variable : data.getVariableList().variables) {
            xml.writeStartElement("Parameter");
            xml.writeAttribute("id", variable.name);
            xml.writeAttribute("type", TYPES[variable.type]);
            if (variable.value != null) {
                xml.writeCharacters(variable.getString());
            }
            xml.writeEndElement();
        }
        xml.writeEndElement();
        for (DataSet dataSet : data.getDataSetList().dataSets) {
            xml.writeStartElement("Dataset");
            xml.writeAttribute("id", dataSet.name);
            xml.writeStartElement("ColumnInfo");
            for (ColumnHeader column : dataSet.columns) {
                xml.writeEmptyElement("Column");
                xml.writeAttribute("id", column.name);
                xml.writeAttribute("type", TYPES[column.type]);
                // Every column goes out with size 255 in this stub, not the size it was read with,
                // so a request column declared as size 32 comes back as 255.
                xml.writeAttribute("size", "255");
            }
            xml.writeEndElement();
            xml.writeStartElement("Rows");
            for (int i = 0; i < dataSet.rows.size(); i++) {
                writeXmlRow(xml, dataSet, XML_ROW_TYPES[dataSet.rowTypes.get(i)], dataSet.rows.get(i));
            }
            for (Object[] row : dataSet.removedRows) {
                writeXmlRow(xml, dataSet, "delete", row);
            }
            xml.writeEndElement();
            xml.writeEndElement();
        }
        xml.writeEndDocument();
        xml.flush();
    }

    /** A null value leaves its Col out. */
    private static void writeXmlRow(XMLStreamWriter xml, DataSet dataSet, String rowType, Object[] row) throws XMLStreamException {
        xml.writeStartElement("Row");
        if (rowType != null) {
            xml.writeAttribute("type", rowType);
        }
        for (int i = 0; i < row.length; i++) {
            if (row[i] != null) {
                xml.writeStartElement("Col");
                xml.writeAttribute("id", dataSet.columns.get(i).name);
                xml.writeCharacters(text(row[i], dataSet.columns.get(i).type));
                xml.writeEndElement();
            }
        }
        xml.writeEndElement();
    }

    private static void readXml(PlatformData data, String text) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text))).getDocumentElement();
        for (Element parameter : elements(root.getElementsByTagName("Parameter"), "Parameter")) {
            int type = type(parameter.getAttribute("type"));
            data.getVariableList().variables.add(new Variable(parameter.getAttribute("id"), type,
                    parse(parameter.getTextContent(), type)));
        }
        for (Element element : elements(root.getElementsByTagName("Dataset"), "Dataset")) {
            DataSet dataSet = data.newDataSet(element.getAttribute("id"));
            data.getDataSetList().add(dataSet);
            for (Element column : elements(element.getElementsByTagName("Column"), "Column")) {
                dataSet.addColumn(column.getAttribute("id"), type(column.getAttribute("type")));
            }
            for (Element rowElement : elements(element.getElementsByTagName("Row"), "Row")) {
                Object[] row = new Object[dataSet.columns.size()];
                // only the Row's own Col elements: those of an OrgRow hold original values, which no caller reads
                for (Element col : elements(rowElement.getChildNodes(), "Col")) {
                    int index = dataSet.indexOf(col.getAttribute("id"));
                    row[index] = parse(col.getTextContent(), dataSet.columns.get(index).type);
                }
                String rowType = rowElement.getAttribute("type");
                if (rowType.equals("delete")) {
                    dataSet.removedRows.add(row);
                } else {
                    dataSet.addRow(Math.max(0, Arrays.asList(XML_ROW_TYPES).indexOf(rowType)), row);
                }
            }
        }
    }

    private static List<Element> elements(NodeList nodes, String name) {
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (name.equals(nodes.item(i).getNodeName())) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
