package jp.selvedex.avsoft.android.controlapp.memory.XML;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the base HTML entry, the server list and the device categories that parse reads from a
 * data XML.
 */
public class XmlBaseInfo
{
    public BaseHtmlInfo baseHtml;
    public ArrayList servers;
    public ArrayList deviceCategories;

    public XmlBaseInfo()
    {
        baseHtml = new BaseHtmlInfo();
        servers = new ArrayList();
        deviceCategories = new ArrayList();
    }

    /**
     * Parses data into xmlbaseinfo and returns the DataVersion value. It returns -1 on any
     * structural or parse error, or when no DataVersion is present. Fields already replaced before
     * an error stay replaced: a ServerList closed before a later bad tag has been stored. When
     * xmlbaseinfo is null, results go into a local instance and only the version comes back.
     */
    public static int parse(byte data[], XmlBaseInfo xmlbaseinfo)
    {
        if(xmlbaseinfo == null)
            xmlbaseinfo = new XmlBaseInfo();
        int xmlVersion = -1;
        BufferedInputStream bufferedinputstream = null;
        ByteArrayInputStream bytearrayinputstream = null;
        // Set on the first structural error. The loop tests it before advancing, so parsing stops
        // at the offending tag.
        boolean flag = false;
        XmlPullParserFactory xmlpullparserfactory;
        XmlPullParser xmlpullparser;
        int eventType;
        ServerInfo serverinfo;
        ArrayList stringList;
        String text;
        BaseHtmlInfo basehtmlinfo;
        TargetDeviceInfo targetdeviceinfo;
        DeviceCategoryInfo devicecategoryinfo;
        ArrayList deviceList;
        ArrayList serverList;
        try
        {
            xmlpullparserfactory = XmlPullParserFactory.newInstance();
            xmlpullparserfactory.setNamespaceAware(true);
            xmlpullparser = xmlpullparserfactory.newPullParser();
            bytearrayinputstream = new ByteArrayInputStream(data);
            bufferedinputstream = new BufferedInputStream(bytearrayinputstream);
            xmlpullparser.setInput(bufferedinputstream, "UTF-8");
            flag = false;
            // Each builder is non-null only between its container's start and end tag. Opening the
            // same container again while it is open is an error.
            serverinfo = null;
            stringList = null;
            text = null;
            basehtmlinfo = null;
            targetdeviceinfo = null;
            devicecategoryinfo = null;
            deviceList = null;
            serverList = null;
            eventType = xmlpullparser.getEventType();
            // Event numbers are the XmlPullParser constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
            // START_TAG, 3 END_TAG, 4 TEXT.
            for(; eventType != 1 && !flag; eventType = xmlpullparser.next())
                switch(eventType)
                {
                default:
                    DebugLog.debug("XML Parse", (new StringBuilder("XML Unknown Event : ")).append(eventType).toString());
                    break;

                case 0:
                    DebugLog.debug("XML Parse", "XML Start Document");
                    break;

                case 2:
                    String startTag = xmlpullparser.getName();
                    // Tags that only carry text are listed so they are not logged as unknown.
                    // Their values are taken at the end tag.
                    if(startTag.compareTo("Data") != 0 && startTag.compareTo("DataVersion") != 0)
                    if(startTag.compareTo("ServerList") == 0)
                    {
                        if(serverList != null)
                            flag = true;
                        else
                            serverList = new ArrayList();
                    } else
                    if(startTag.compareTo("ServerArea") == 0)
                    {
                        if(serverinfo != null)
                        {
                            flag = true;
                        } else
                        {
                            serverinfo = new ServerInfo();
                            // Only the first attribute is inspected, so a name attribute in any
                            // other position is ignored.
                            if(xmlpullparser.getAttributeCount() > 0 && xmlpullparser.getAttributeName(0).compareTo("name") == 0)
                            {
                                String attributeValue = xmlpullparser.getAttributeValue(0);
                                if(attributeValue != null)
                                    serverinfo.serverName = attributeValue;
                                else
                                    serverinfo.serverName = "????";
                            }
                        }
                    } else
                    if(startTag.compareTo("ServerStrings") == 0)
                    {
                        // ServerStrings and DeviceStrings share stringList, which must be closed
                        // before either can open again.
                        if(stringList != null)
                            flag = true;
                        else
                            stringList = new ArrayList();
                    } else
                    if(startTag.compareTo("ServerUrl") != 0)
                    if(startTag.compareTo("BaseHtml") == 0)
                    {
                        if(basehtmlinfo != null)
                            flag = true;
                        else
                            basehtmlinfo = new BaseHtmlInfo();
                    } else
                    if(startTag.compareTo("BaseHtmlVersion") != 0 && startTag.compareTo("BaseHtmlUrl") != 0 && startTag.compareTo("NoticeFilePath") != 0)
                    if(startTag.compareTo("DeviceList") == 0)
                    {
                        if(deviceList != null)
                            flag = true;
                        else
                            deviceList = new ArrayList();
                    } else
                    if(startTag.compareTo("DeviceInfo") == 0)
                    {
                        if(devicecategoryinfo != null)
                        {
                            flag = true;
                        } else
                        {
                            devicecategoryinfo = new DeviceCategoryInfo();
                            // Only the first attribute is read. A non-numeric number throws and
                            // ends the parse as an error.
                            if(xmlpullparser.getAttributeCount() > 0 && xmlpullparser.getAttributeName(0).compareTo("number") == 0)
                            {
                                String attributeValue = xmlpullparser.getAttributeValue(0);
                                if(attributeValue != null)
                                    devicecategoryinfo.categoryNumber = Integer.valueOf(Integer.parseInt(attributeValue));
                            }
                        }
                    } else
                    if(startTag.compareTo("DeviceStrings") == 0)
                    {
                        if(stringList != null)
                            flag = true;
                        else
                            stringList = new ArrayList();
                    } else
                    if(startTag.compareTo("DeviceDetectID") != 0 && startTag.compareTo("DeviceDescription") != 0 && startTag.compareTo("DescriptionDMR") != 0 && startTag.compareTo("SendCommandCode") != 0 && startTag.compareTo("ReceiveCommandCode") != 0)
                    if(startTag.compareTo("DemoModeInfo") == 0)
                    {
                        if(targetdeviceinfo != null)
                            flag = true;
                        else
                            targetdeviceinfo = new TargetDeviceInfo();
                    } else
                    if(startTag.compareTo("DemoModelName") != 0 && startTag.compareTo("DemoFriendlyName") != 0 && startTag.compareTo("DemoIpAddress") != 0 && startTag.compareTo("DemoMacAddress") != 0 && startTag.compareTo("DemoPortNumber") != 0 && startTag.compareTo("DeviceHtml") != 0 && startTag.compareTo("DeviceHtmlVersion") != 0 && startTag.compareTo("DeviceHtmlUrl") != 0 && startTag.compareTo("DeviceDirectoryName") != 0 && startTag.compareTo("Japanese") != 0 && startTag.compareTo("English") != 0 && startTag.compareTo("French") != 0 && startTag.compareTo("Spanish") != 0 && startTag.compareTo("German") != 0 && startTag.compareTo("Italian") != 0 && startTag.compareTo("Dutch") != 0 && startTag.compareTo("Russian") != 0 && startTag.compareTo("TraditionalChinese") != 0 && startTag.compareTo("SimplifiedChinese") != 0 && startTag.compareTo("Thai") != 0 && startTag.compareTo("Portuguese") != 0)
                    {
                        DebugLog.debug("XML Parse", (new StringBuilder("Unknown TAG Start : ")).append(startTag).toString());
                    }
                    // Cleared at every start tag, so an end tag sees only the text after its own
                    // start. An element with no text reads as "".
                    text = null;
                    break;

                case 3:
                    String endTag = xmlpullparser.getName();
                    if(text == null)
                        text = "";
                    if(endTag.compareTo("Data") != 0)
                    {
                        if(endTag.compareTo("DataVersion") == 0)
                        {
                            // A non-numeric version throws, and the outer catch turns that into a
                            // -1 result.
                            xmlVersion = Integer.valueOf(Integer.parseInt(text));
                            DebugLog.debug("XML Parse", (new StringBuilder("Xml Version : ")).append(xmlVersion).toString());
                        } else
                        if(endTag.compareTo("ServerList") == 0)
                        {
                            if(serverList == null)
                            {
                                flag = true;
                            } else
                            {
                                // Replaces the whole list rather than appending, so a later
                                // ServerList overrides an earlier one.
                                xmlbaseinfo.servers = null;
                                xmlbaseinfo.servers = new ArrayList(serverList);
                                serverList = null;
                            }
                        } else
                        if(endTag.compareTo("ServerArea") == 0)
                        {
                            // A ServerArea must be nested inside a ServerList.
                            if(serverinfo == null || serverList == null)
                            {
                                flag = true;
                            } else
                            {
                                // Servers are de-duplicated by exact, case-sensitive name. The
                                // first area with a given name is kept and later ones are dropped.
                                int l = serverList.size();
                                int k = 0;
                                do
                                {
                                    if(k >= l)
                                        break;
                                    ServerInfo existingServer = (ServerInfo)serverList.get(k);
                                    if(existingServer.serverName.compareTo(serverinfo.serverName) == 0)
                                        break;
                                    k++;
                                } while(true);
                                if(k >= l)
                                    serverList.add(serverinfo);
                                serverinfo = null;
                            }
                        } else
                        if(endTag.compareTo("ServerStrings") == 0)
                        {
                            // Strings attach to the open ServerArea. The list is copied and
                            // released so the next strings block can open.
                            if(serverinfo == null || stringList == null)
                            {
                                flag = true;
                            } else
                            {
                                serverinfo.multiLanguageStrings = null;
                                serverinfo.multiLanguageStrings = new ArrayList(stringList);
                                stringList = null;
                            }
                        } else
                        if(endTag.compareTo("ServerUrl") == 0)
                        {
                            if(serverinfo == null)
                                flag = true;
                            else
                                serverinfo.serverPath = new String(text);
                        } else
                        if(endTag.compareTo("BaseHtml") == 0)
                        {
                            if(basehtmlinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                xmlbaseinfo.baseHtml = null;
                                // Stores a copy, so later changes to the builder do not reach
                                // xmlbaseinfo.
                                xmlbaseinfo.baseHtml = basehtmlinfo.copy();
                                basehtmlinfo = null;
                            }
                        } else
                        if(endTag.compareTo("BaseHtmlVersion") == 0)
                        {
                            if(basehtmlinfo == null)
                                flag = true;
                            else
                                basehtmlinfo.version = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("BaseHtmlUrl") == 0)
                        {
                            // An empty BaseHtmlUrl is an error.
                            if(basehtmlinfo == null)
                                flag = true;
                            else
                            if(text.length() > 0)
                                basehtmlinfo.name = new String(text);
                            else
                                flag = true;
                        } else
                        if(endTag.compareTo("NoticeFilePath") == 0)
                        {
                            // An empty NoticeFilePath is not an error; path is left unchanged.
                            if(basehtmlinfo == null)
                                flag = true;
                            else
                            if(text.length() > 0)
                                basehtmlinfo.path = new String(text);
                        } else
                        if(endTag.compareTo("DeviceList") == 0)
                        {
                            if(deviceList == null)
                            {
                                flag = true;
                            } else
                            {
                                xmlbaseinfo.deviceCategories = null;
                                xmlbaseinfo.deviceCategories = new ArrayList(deviceList);
                                deviceList = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceInfo") == 0)
                        {
                            if(devicecategoryinfo == null || deviceList == null)
                            {
                                flag = true;
                            } else
                            {
                                // The first DeviceDetectID becomes the demo device's presentation
                                // URL. Both are read here at the category's end, so DemoModeInfo
                                // and DeviceDetectID may appear in either order.
                                if(devicecategoryinfo.categoryIds.size() > 0 && devicecategoryinfo.lastMemoryDevice != null)
                                    devicecategoryinfo.lastMemoryDevice.presentationUrl = new String((String)devicecategoryinfo.categoryIds.get(0));
                                // A category is kept only if it has a non-negative number and at
                                // least one detect ID. A later category with the same number is
                                // dropped, so the first one wins.
                                if(devicecategoryinfo.categoryNumber >= 0 && devicecategoryinfo.categoryIds.size() > 0)
                                {
                                    int i = deviceList.size();
                                    int j = 0;
                                    do
                                    {
                                        if(j >= i)
                                            break;
                                        DeviceCategoryInfo existingCategory = (DeviceCategoryInfo)deviceList.get(j);
                                        if(existingCategory.categoryNumber == devicecategoryinfo.categoryNumber)
                                            break;
                                        j++;
                                    } while(true);
                                    if(j >= i)
                                        deviceList.add(devicecategoryinfo);
                                }
                                devicecategoryinfo = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceStrings") == 0)
                        {
                            if(devicecategoryinfo == null || stringList == null)
                            {
                                flag = true;
                            } else
                            {
                                devicecategoryinfo.multiLanguageStrings = null;
                                devicecategoryinfo.multiLanguageStrings = new ArrayList(stringList);
                                stringList = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceDetectID") == 0)
                        {
                            if(devicecategoryinfo == null)
                                flag = true;
                            else
                                devicecategoryinfo.categoryIds.add(text);
                        } else
                        if(endTag.compareTo("DeviceDescription") == 0)
                        {
                            if(devicecategoryinfo == null)
                                flag = true;
                            else
                                devicecategoryinfo.deviceDescriptions.add(text);
                        } else
                        if(endTag.compareTo("DescriptionDMR") == 0)
                        {
                            if(devicecategoryinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                devicecategoryinfo.dmrDescription = new String(text);
                            }
                        } else
                        if(endTag.compareTo("SendCommandCode") == 0 || endTag.compareTo("ReceiveCommandCode") == 0)
                        {
                            if(devicecategoryinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                // Empty or odd-length text leaves the command code unchanged.
                                int length = text.length();
                                if(length != 0 && length % 2 == 0)
                                {
                                    // Decode the hexadecimal text; stops at the first invalid digit
                                    char chars[] = text.toCharArray();
                                    // Example: "0A1f" gives codeLength 2 and bytes {0x0A, 0x1F}.
                                    int codeLength = length / 2;
                                    byte nibbles[] = new byte[2];
                                    byte codes[] = new byte[codeLength];
                                    int index = 0;
                                    int position = 0;
                                    boolean invalid = false;
                                    while(index < codeLength)
                                    {
                                        for(int n = 0; n < 2; n++)
                                        {
                                            int c = (byte)chars[position + n];
                                            if(c >= 48 && c <= 57)
                                            {
                                                nibbles[n] = (byte)(c - 48);
                                            } else
                                            if(c >= 97 && c <= 102)
                                            {
                                                nibbles[n] = (byte)((c - 97) + 10);
                                            } else
                                            if(c >= 65 && c <= 70)
                                            {
                                                nibbles[n] = (byte)((c - 65) + 10);
                                            } else
                                            {
                                                invalid = true;
                                                break;
                                            }
                                        }
                                        if(invalid)
                                            break;
                                        // The high nibble comes first: "FF" gives (15 << 4) + 15 =
                                        // 255, stored as byte -1.
                                        codes[index] = (byte)((nibbles[0] << 4) + nibbles[1]);
                                        index++;
                                        position += 2;
                                    }
                                    // After an invalid digit the array keeps its full length, and
                                    // the bytes not yet decoded stay 0.
                                    if(endTag.compareTo("SendCommandCode") == 0)
                                        devicecategoryinfo.sndCode = (byte[])codes.clone();
                                    else
                                    if(endTag.compareTo("ReceiveCommandCode") == 0)
                                        devicecategoryinfo.rcvCode = (byte[])codes.clone();
                                }
                            }
                        } else
                        if(endTag.compareTo("DemoModeInfo") == 0)
                        {
                            // DemoModeInfo must sit inside a DeviceInfo. The demo device is stored
                            // with service version 1.
                            if(targetdeviceinfo == null || devicecategoryinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                targetdeviceinfo.serviceVersion = 1;
                                devicecategoryinfo.setLastMemoryDevice(targetdeviceinfo);
                                targetdeviceinfo = null;
                            }
                        } else
                        if(endTag.compareTo("DemoModelName") == 0)
                        {
                            if(targetdeviceinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                targetdeviceinfo.modelName = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoFriendlyName") == 0)
                        {
                            if(targetdeviceinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                targetdeviceinfo.friendlyName = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoIpAddress") == 0)
                        {
                            if(targetdeviceinfo == null)
                                flag = true;
                            else
                                targetdeviceinfo.ipAddress = new String(text);
                        } else
                        if(endTag.compareTo("DemoMacAddress") == 0)
                        {
                            if(targetdeviceinfo == null)
                            {
                                flag = true;
                            } else
                            {
                                targetdeviceinfo.macAddress = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoPortNumber") == 0)
                        {
                            // A non-numeric port throws and ends the parse as an error.
                            if(targetdeviceinfo == null)
                                flag = true;
                            else
                                targetdeviceinfo.portNumber = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("DeviceHtml") == 0)
                        {
                            // DeviceHtml carries no value of its own; it only has to be inside a
                            // DeviceInfo.
                            if(devicecategoryinfo == null)
                                flag = true;
                        } else
                        if(endTag.compareTo("DeviceHtmlVersion") == 0)
                        {
                            if(devicecategoryinfo == null)
                                flag = true;
                            else
                                devicecategoryinfo.newVersion = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("DeviceHtmlUrl") == 0)
                        {
                            // An empty DeviceHtmlUrl is an error, and so is an empty
                            // DeviceDirectoryName below.
                            if(devicecategoryinfo == null)
                                flag = true;
                            else
                            if(text.length() > 0)
                            {
                                devicecategoryinfo.newVersionName = new String(text);
                            } else
                            {
                                flag = true;
                            }
                        } else
                        if(endTag.compareTo("DeviceDirectoryName") == 0)
                        {
                            if(devicecategoryinfo == null)
                                flag = true;
                            else
                            if(text.length() > 0)
                            {
                                devicecategoryinfo.htmlDirectoryName = new String(text);
                            } else
                            {
                                flag = true;
                            }
                        } else
                        if(endTag.compareTo("Japanese") != 0 && endTag.compareTo("English") != 0 && endTag.compareTo("French") != 0 && endTag.compareTo("Spanish") != 0 && endTag.compareTo("German") != 0 && endTag.compareTo("Italian") != 0 && endTag.compareTo("Dutch") != 0 && endTag.compareTo("Russian") != 0 && endTag.compareTo("TraditionalChinese") != 0 && endTag.compareTo("SimplifiedChinese") != 0 && endTag.compareTo("Thai") != 0 && endTag.compareTo("Portuguese") != 0)
                            DebugLog.debug("XML Parse", (new StringBuilder("Unknown TAG End : ")).append(endTag).toString());
                        else
                        if(stringList == null)
                        {
                            // A language tag outside ServerStrings or DeviceStrings is an error.
                            // Other unknown end tags are only logged.
                            flag = true;
                        } else
                        {
                            // Each language element becomes one map, holding its tag name under
                            // "Language" and its text under "String".
                            Map map = new HashMap();
                            map.put("Language", endTag);
                            map.put("String", text);
                            stringList.add(map);
                        }
                    }
                    break;

                case 4:
                    // Only the latest text event before an end tag is kept.
                    text = xmlpullparser.getText();
                    break;
                }
            DebugLog.debug("XML Parse", "XML End Document");
        }
        catch(Exception exception)
        {
            // Any exception counts as a parse error, including a parser error or a bad number.
            flag = true;
        }
        // Streams are closed even after an error, and close failures are ignored.
        try
        {
            if(bufferedinputstream != null)
                bufferedinputstream.close();
            if(bytearrayinputstream != null)
                bytearrayinputstream.close();
        }
        catch(IOException ioexception) { }
        if(flag)
        {
            xmlVersion = -1;
            DebugLog.debug("XML Parse", "XML Parse Error");
        }
        return xmlVersion;
    }

    /**
     * Returns the first category whose number is i, or null. A negative i never matches.
     */
    public final DeviceCategoryInfo getDeviceCategory(int i)
    {
        if(i < 0)
            return null;
        for(int j = 0; j < deviceCategories.size(); j++)
        {
            DeviceCategoryInfo devicecategoryinfo = (DeviceCategoryInfo)deviceCategories.get(j);
            if(devicecategoryinfo.categoryNumber == i)
                return devicecategoryinfo;
        }

        return null;
    }

    /**
     * Matching is case-insensitive, unlike the exact-name de-duplication in parse. Names differing
     * only in case can therefore both be stored, and the first one is returned.
     */
    public final ServerInfo getServer(String s)
    {
        if(s == null) {
            return null;
        }
        for(int i = 0; i < servers.size(); i++)
        {
            ServerInfo serverinfo = (ServerInfo)servers.get(i);
            if(serverinfo.serverName.equalsIgnoreCase(s))
                return serverinfo;
        }
        return null;
    }

    /**
     * baseHtml goes through its own copy(). The new lists hold the same ServerInfo and
     * DeviceCategoryInfo objects as this instance.
     */
    public final XmlBaseInfo copy()
    {
        XmlBaseInfo xmlbaseinfo = new XmlBaseInfo();
        xmlbaseinfo.baseHtml = baseHtml.copy();
        xmlbaseinfo.servers = new ArrayList(servers);
        xmlbaseinfo.deviceCategories = new ArrayList(deviceCategories);
        return xmlbaseinfo;
    }
}
