/*
 * Exercises Wade3ToIOData in both directions and Wade3DataTran directly. Reading decodes a fixed
 * JSON request in a chosen charset into an IDataInput. Writing turns a DataOutput into GBK JSON
 * bytes, which are parsed back for the checks. One test captures standard output to check the
 * printed round trip of main, and the last traces one nested map through both Wade3DataTran
 * conversions.
 */
package com.valvalio.service.server.hessian.wade3tran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IDataOutput;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DataOutput;
import com.valvalio.common.data.impl.DatasetList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class Wade3ToIODataTest
{
    /**
     * The request holds non-ASCII text, so each charset pass checks decoding, and a nested array,
     * so read must produce nested IDataset rows.
     */
    private static final String REQUEST = "{\"NAME\":\"张三\",\"TRADE_EPARCHY_CODE\":\"0731\",\n"
            + "\"X_TRANS_CODE\":\"QRY\",\"productStr\":[{\"PRODUCT_ID\":\"1\"}]}";

    private IDataInput read(String charset) throws Exception
    {
        Wade3ToIOData wadeio = new Wade3ToIOData();
        // GBK is never passed to setCharset, so the GBK pass relies on the reader's default; the
        // bytes are encoded in the same charset that is set.
        if (!"GBK".equals(charset))
        {
            wadeio.setCharset(charset);
        }
        return wadeio.read(new ByteArrayInputStream(REQUEST.getBytes(charset)));
    }

    @Test
    public void readPutsFieldsInHeadAndData() throws Exception
    {
        for (String charset : new String[] {"GBK", "UTF-8"})
        {
            IDataInput input = read(charset);
            IData head = input.getHead();
            assertEquals("张三", head.get("NAME"));
            // The request's TRADE_EPARCHY_CODE is expected in the head as STAFF_EPARCHY_CODE, and
            // X_PAGE must be present though the request has no such field.
            assertEquals("0731", head.get("STAFF_EPARCHY_CODE"));
            assertEquals("QRY", head.get("X_TRANS_CODE"));
            assertTrue(head.containsKey("X_PAGE"));
            IData data = input.getData();
            assertEquals("张三", data.get("NAME"));
            IDataset products = (IDataset) data.get("productStr");
            assertEquals("1", ((IData) products.get(0)).get("PRODUCT_ID"));
        }
    }

    private JSONArray write(IDataOutput output) throws Exception
    {
        // write returns bytes, decoded here as GBK before parsing.
        return new JSONArray(new String(new Wade3ToIOData().write(output), "GBK"));
    }

    @Test
    public void writeMergesHeadIntoFirstRowOnly() throws Exception
    {
        IDataOutput output = new DataOutput();
        output.getHead().put("X_RESULTCODE", "0");
        output.getHead().put("TRADE_STAFF_ID", "S1");
        IData first = new DataMap();
        first.put("X_RESULTCODE", "5");
        first.put("NAME", "张三");
        IDataset nested = new DatasetList();
        IData item = new DataMap();
        item.put("ID", "9");
        nested.add(item);
        first.put("LIST", nested);
        IData second = new DataMap();
        second.put("NAME", "李四");
        output.getData().add(first);
        output.getData().add(second);

        JSONArray rows = write(output);
        assertEquals(2, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // The first row's own X_RESULTCODE 5 beats the head's 0, while the head's TRADE_STAFF_ID,
        // absent from the row, is added to it.
        assertEquals("5", row.get("X_RESULTCODE"));
        assertEquals("S1", row.get("TRADE_STAFF_ID"));
        assertEquals("张三", row.get("NAME"));
        assertEquals("9", row.getJSONArray("LIST").getJSONObject(0).get("ID"));
        // The second row gets no head fields, so it holds its one field alone.
        assertEquals("{\"NAME\":\"李四\"}", rows.getJSONObject(1).toString());
    }

    @Test
    public void writeResultCases() throws Exception
    {
        // A null output still yields one row with result code -1 and an info text.
        JSONArray none = write(null);
        assertEquals(1, none.length());
        assertEquals("-1", none.getJSONObject(0).get("X_RESULTCODE"));
        assertEquals("无数据", none.getJSONObject(0).get("X_RESULTINFO"));

        IDataOutput empty = new DataOutput();
        empty.getHead().put("X_RESULTCODE", "0");
        // With no rows, the head alone becomes the single row.
        assertEquals("[{\"X_RESULTCODE\":\"0\"}]", write(empty).toString());

        IDataOutput rowInfo = new DataOutput();
        rowInfo.getHead().put("X_RESULTCODE", "0");
        rowInfo.getHead().put("X_RESULTINFO", "head info");
        IData first = new DataMap();
        first.put("X_RESULTINFO", "row info");
        rowInfo.getData().add(first);
        // As with the result code, the row's own info wins over the head's.
        assertEquals("row info", write(rowInfo).getJSONObject(0).get("X_RESULTINFO"));
    }

    @Test
    public void mainPrintsRoundTrip() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Standard output goes to a UTF-8 buffer and is restored in finally, so a failing main
        // cannot leave it redirected.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try
        {
            Wade3ToIOData.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        String[] lines = bytes.toString("UTF-8").split("\n");
        assertTrue(lines[0].contains("data={"));
        assertTrue(lines[0].contains("SERIAL_NUMBER=1300000000"));
        // The second printed line has a prefix before its JSON array, so parsing starts at the
        // first bracket.
        JSONObject row = new JSONArray(lines[1].substring(lines[1].indexOf('['))).getJSONObject(0);
        assertEquals("31007321", row.getJSONArray("productStr").getJSONObject(0).get("PRODUCT_ID"));
        assertEquals(2, row.getJSONArray("AA").length());
        assertEquals("1", row.getJSONArray("BB").getJSONObject(1).get("A"));
    }

    @Test
    public void tranKeepsNestingAndLeavesOutNulls()
    {
        // JSON null becomes null under N, so get returns null.
        IData data = Wade3DataTran.wade3To4DataMap(Wade3DataTran.strToMap("{\"A\":[{\"B\":{\"C\":[1]}}],\"N\":null}"));
        IData inner = (IData) ((IData) ((IDataset) data.get("A")).get(0)).get("B");
        assertTrue(inner.get("C") instanceof IDataset);
        assertNull(data.get("N"));
        // The one-argument form is not nested: N is left out and A is written as its toString,
        // giving "[{B={C=[1]}}]" as a string value.
        assertEquals("[{\"A\":\"[{B={C=[1]}}]\"}]", Wade3DataTran.toWadeString(java.util.Collections.singletonList(data)));
    }
}
