/*
 * Converts between a text request format and the IDataInput/IDataOutput structures. read decodes
 * the incoming stream into one string, parses it through Wade3DataTran, and puts the converted
 * fields into both the input head and the input body. It also copies a fixed set of routing,
 * paging and staff keys from the raw parsed map into the head. write goes the other way: it folds
 * the output head into the first data row and serializes the rows through Wade3DataTran.
 */
package com.valvalio.service.server.hessian.wade3tran;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IDataOutput;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataInput;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DataOutput;
import com.valvalio.common.data.impl.DatasetList;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Wade3ToIOData
{
    private static final Logger log               = Logger.getLogger(Wade3ToIOData.class);
    private static final String IN_MODE_CODE      = "IN_MODE_CODE";
    private static final String TRADE_STAFF_ID    = "TRADE_STAFF_ID";
    private static final String TRADE_EPARCHY_CODE= "TRADE_EPARCHY_CODE";
    private static final String TRADE_DEPART_ID   = "TRADE_DEPART_ID";
    private static final String X_TRANS_CODE      = "X_TRANS_CODE";
    private static final String PROVINCE_CODE     = "PROVINCE_CODE";
    private static final String TRADE_CITY_CODE   = "TRADE_CITY_CODE";
    private static final String NEEDROUTE         = "NEEDROUTE";
    private static final String ROUTE_EPARCHY_CODE= "ROUTE_EPARCHY_CODE";
    private static final String STAFF_EPARCHY_CODE= "STAFF_EPARCHY_CODE";
    private static final String X_PAGE            = "X_PAGE";
    private static final String X_PAGE_SIZE       = "X_PAGE_SIZE";
    private static final String X_SELCOUNT        = "X_SELCOUNT";
    
    /**
     * The charset is used only by read to decode request bytes, and it defaults to GBK.
     */
    private String charset = "GBK";

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getCharset()
    {
        return charset;
    }

    public IDataInput read(InputStream in) throws IOException
    {
        IDataInput input = new DataInput();
        StringBuilder sb = new StringBuilder();
        // Lines are appended with no separator, so line breaks in the request are dropped before
        // parsing.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, getCharset()));
        String line = null;
        try {
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
        }
        finally {
            // Closing in finally releases the stream even when reading throws, and the exception
            // still propagates.
            br.close();
        }
        if (log.isDebugEnabled())
        {
            log.debug("WADE3.0接入串："+sb.toString());
        }
        // The raw map is kept because the header keys below are read from it rather than from the
        // converted data.
        Map map = Wade3DataTran.strToMap(sb.toString());
        IData data = Wade3DataTran.wade3To4DataMap(map);
        IData head = input.getHead();
        head.putAll(data);
        // These puts run after putAll, so each listed key takes its value from the raw map and
        // overrides any converted value of the same name.
        head.put(IN_MODE_CODE, map.get(IN_MODE_CODE));
        head.put(TRADE_STAFF_ID, map.get(TRADE_STAFF_ID));
        // STAFF_EPARCHY_CODE is filled from TRADE_EPARCHY_CODE, so both head keys carry the same
        // value.
        head.put(STAFF_EPARCHY_CODE, map.get(TRADE_EPARCHY_CODE));
        head.put(TRADE_EPARCHY_CODE, map.get(TRADE_EPARCHY_CODE));
        head.put(TRADE_DEPART_ID, map.get(TRADE_DEPART_ID));
        head.put(X_TRANS_CODE, map.get(X_TRANS_CODE));
        head.put(PROVINCE_CODE, map.get(PROVINCE_CODE));
        head.put(TRADE_CITY_CODE, map.get(TRADE_CITY_CODE));
        head.put(NEEDROUTE, map.get(NEEDROUTE));
        head.put(ROUTE_EPARCHY_CODE, map.get(ROUTE_EPARCHY_CODE));
        head.put(X_PAGE, map.get(X_PAGE));
        head.put(X_PAGE_SIZE, map.get(X_PAGE_SIZE));
        head.put(X_SELCOUNT, map.get(X_SELCOUNT));
        // The same converted fields also form the body, so the head and the body share every
        // converted key.
        input.getData().putAll(data);
        return input;
    }

    public byte[] write(IDataOutput output) throws IOException
    {
        String data = dataOutputToStr(output);
        // The reply is always encoded as GBK, whatever the charset field holds.
        return data.getBytes("GBK");
    }
    
    /**
     * Returns the serialized reply. A null output becomes one row with X_RESULTCODE "-1" and a
     * no-data message. Otherwise the head is merged into the first data row before serialization.
     */
    private String dataOutputToStr(IDataOutput output)
    {
        if(null == output)
        {
            List data = new ArrayList();
            Map head = new HashMap();
            head.put("X_RESULTCODE", "-1");
            head.put("X_RESULTINFO", "无数据");
            data.add(head);
            return Wade3DataTran.toWadeString(data);
        }

        IDataset data = output.getData();
        IData head = output.getHead();
        // A null or empty dataset is replaced by a single empty row, so get(0) below always has an
        // element.
        if(null == data || data.isEmpty())
        {
            data = new DatasetList();
            data.add(new DataMap());
        }
        // A null head becomes an empty map, so the merge below never works on null.
        if(null == head || head.isEmpty())
        {
            head = new DataMap();
        }

        // The cast assumes the first row is an IData, and a row of any other type throws
        // ClassCastException.
        IData first = (IData) data.get(0);
        if(null == first)
        {
            first = new DataMap();
            // A null first row is replaced by a copy of the head.
            first.putAll(head);
            data.set(0, first);
        }
        else
        {
            if(head.isEmpty())
            {
                first.putAll(head);
            }
            else
            {
                // keep the result fields of the first row over those from the head
                String xResultCode = first.getString("X_RESULTCODE", "");
                String xResultInfo = first.getString("X_RESULTINFO", "");
                String xRspDesc = first.getString("X_RSPDESC", "");
                String xRspType = first.getString("X_RSPTYPE", "");
                String xRspCode = first.getString("X_RSPCODE", "");
                // Suppose the first row has X_RESULTCODE "0" and the head has "-1": putAll sets it
                // to "-1", then the check below restores "0". If the row's value was missing or
                // "", the head's value stays.
                first.putAll(head);
                if(!"".equals(xResultCode))
                {
                    first.put("X_RESULTCODE",xResultCode);
                }
                if(!"".equals(xResultInfo))
                {
                    first.put("X_RESULTINFO",xResultInfo);
                }

                if(!"".equals(xRspDesc))
                {
                    first.put("X_RSPDESC",xRspDesc);
                }
                if(!"".equals(xRspType))
                {
                    first.put("X_RSPTYPE",xRspType);
                }
                if(!"".equals(xRspCode))
                {
                    first.put("X_RSPCODE",xRspCode);
                }
            }
        }
        // Unlike the null-output case, this call passes true as the extra argument to
        // toWadeString.
        return Wade3DataTran.toWadeString(data,true);
    }


    /**
     * Demonstrates a round trip. It parses a sample request, attaches a two-row dataset under AA
     * and BB, copies the head and body into a DataOutput, and prints the serialized reply.
     */
    public static void main(String args[]) throws Exception {
        Wade3ToIOData wadeio = new Wade3ToIOData();
        String wade3str = "{\"SUM_LIMIT_PRICE\":\"10000\",\"CONTRACT_ID\":\"990731\",\"PROMISION_DURATION\":\"12\","
                + "\"SERIAL_NUMBER\":\"1300000000\",\"productStr\":[{\"DISCNT_CODE\":\"31007322\","
                + "\"PRODUCT_ID\":\"31007321\"}],\"DEPOSIT_FEE\":\"10000\",\"platStr\":[{\"ELEMENT_TYPE_CODE\":\"S\","
                + "\"ELEMENT_ID\":\"11\"}]}";
        ByteArrayInputStream bais = new ByteArrayInputStream(wade3str.getBytes("UTF-8"));
        IDataInput input = wadeio.read(bais);
        System.out.println("WADE3.0转换成IDataInput："+input);
        IDataset ds = new DatasetList();
        IData d = new DataMap();
        d.put("A","1");
        d.put("B","1");
        ds.add(d);
        d = new DataMap();
        d.put("A","1");
        d.put("B","1");
        ds.add(d);
        
        input.getData().put("AA",ds);
        input.getData().put("BB",ds);
        IDataOutput output = new DataOutput();
        output.getHead().putAll(input.getHead());
        // The whole input body becomes the single first row, so the head merge applies to it.
        output.getData().add(input.getData());
        System.out.println("IDataOutput转换成WADE3.0："+wadeio.dataOutputToStr(output));
    }
}
