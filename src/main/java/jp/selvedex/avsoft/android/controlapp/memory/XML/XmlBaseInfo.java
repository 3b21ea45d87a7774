/*
 * Builds an XmlBaseInfo from a UTF-8 XML document using a pull parser, and returns the document's
 * DataVersion number. The document supplies a list of servers, a base HTML entry and a list of
 * device categories. parse reads the events in one pass and keeps one builder per element kind in
 * local variables. A start tag creates its builder, and an end tag fills fields from the most
 * recent text or moves a finished builder into its parent list or into the target instance.
 * getDeviceCategory and getServer search the lists that parse stored, and copy gives a caller its
 * own container with its own lists.
 */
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
 * Holds the parsed base configuration; parse replaces its fields as container elements close.
 */
public class XmlBaseInfo
{
    /**
     * Replaced by a copy of the builder each time a BaseHtml element closes.
     */
    public BaseHtmlInfo baseHtml;
    /**
     * Holds ServerInfo entries in document order, with later entries of an already-seen name
     * dropped; getServer casts each element to ServerInfo.
     */
    public ArrayList servers;
    /**
     * Holds DeviceCategoryInfo entries, at most one per category number, and only for categories
     * with a non-negative number and at least one detect ID.
     */
    public ArrayList deviceCategories;

    /**
     * Starts with empty lists, so getServer and getDeviceCategory can run before any parse.
     */
    public XmlBaseInfo()
    {
        baseHtml = new BaseHtmlInfo();
        servers = new ArrayList();
        deviceCategories = new ArrayList();
    }

    /**
     * Parses data into info and returns the DataVersion value. It returns -1 on any
     * structural or parse error, or when no DataVersion is present. Fields already replaced before
     * an error stay replaced: a ServerList closed before a later bad tag has been stored. When
     * info is null, results go into a local instance and only the version comes back.
     */
    public static int parse(byte data[], XmlBaseInfo info)
    {
        if(info == null)
            info = new XmlBaseInfo();
        int xmlVersion = -1;
        BufferedInputStream bufferedStream = null;
        ByteArrayInputStream byteStream = null;
        // Set by any structural check below; once it is true, the loop stops reading and the
        // result becomes -1.
        boolean hasError = false;
        XmlPullParserFactory factory;
        XmlPullParser parser;
        int eventType;
        // One builder per element kind. Each is null outside its element, so a start tag that
        // finds its builder already set means the element is nested in itself, which counts as an
        // error.
        ServerInfo server;
        // Shared by ServerStrings and DeviceStrings, so one of them may not open while the other
        // is still open.
        ArrayList stringList;
        // Text from the latest TEXT event; it is reset at each start tag, so an end tag reads only
        // text that came after the most recent start tag.
        String text;
        BaseHtmlInfo htmlInfo;
        TargetDeviceInfo demoDevice;
        DeviceCategoryInfo category;
        ArrayList deviceList;
        ArrayList serverList;
        try
        {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name, so prefixed tags still
            // match the plain names compared below.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            byteStream = new ByteArrayInputStream(data);
            bufferedStream = new BufferedInputStream(byteStream);
            parser.setInput(bufferedStream, "UTF-8");
            hasError = false;
            server = null;
            stringList = null;
            text = null;
            htmlInfo = null;
            demoDevice = null;
            category = null;
            deviceList = null;
            serverList = null;
            // The first event is START_DOCUMENT, which is only logged.
            eventType = parser.getEventType();
            // Ends at END_DOCUMENT or right after the event that set hasError, leaving the rest of
            // the input unread.
            for(; eventType != XmlPullParser.END_DOCUMENT && !hasError; eventType = parser.next())
                switch(eventType)
                {
                default:
                    DebugLog.debug("XML Parse", (new StringBuilder("XML Unknown Event : ")).append(eventType).toString());
                    break;

                case XmlPullParser.START_DOCUMENT:
                    DebugLog.debug("XML Parse", "XML Start Document");
                    break;

                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();
                    // Data and DataVersion need no start action. Every other tag goes through this
                    // chain: container tags create their builder, and leaf tags are only
                    // recognised so that they are not logged as unknown.
                    if(startTag.compareTo("Data") != 0 && startTag.compareTo("DataVersion") != 0)
                    if(startTag.compareTo("ServerList") == 0)
                    {
                        // A second ServerList is rejected only while the first is still open; once
                        // that one closes, serverList is null again.
                        if(serverList != null)
                            hasError = true;
                        else
                            serverList = new ArrayList();
                    } else
                    if(startTag.compareTo("ServerArea") == 0)
                    {
                        // A ServerArea inside an open ServerArea is an error; whether a ServerList
                        // is open is checked only when the ServerArea closes.
                        if(server != null)
                        {
                            hasError = true;
                        } else
                        {
                            server = new ServerInfo();
                            // Only the first attribute is examined, so a name attribute in any
                            // other position is not read by this code.
                            if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).compareTo("name") == 0)
                            {
                                String attributeValue = parser.getAttributeValue(0);
                                if(attributeValue != null)
                                    server.serverName = attributeValue;
                                else
                                    server.serverName = "????";
                            }
                        }
                    } else
                    if(startTag.compareTo("ServerStrings") == 0)
                    {
                        // Opening ServerStrings while DeviceStrings is still open is also an
                        // error, since both use stringList.
                        if(stringList != null)
                            hasError = true;
                        else
                            stringList = new ArrayList();
                    } else
                    if(startTag.compareTo("ServerUrl") != 0)
                    if(startTag.compareTo("BaseHtml") == 0)
                    {
                        // Fields are set on htmlInfo only while BaseHtml is open, so the version,
                        // URL and notice path must appear inside it.
                        if(htmlInfo != null)
                            hasError = true;
                        else
                            htmlInfo = new BaseHtmlInfo();
                    } else
                    if(startTag.compareTo("BaseHtmlVersion") != 0 && startTag.compareTo("BaseHtmlUrl") != 0 && startTag.compareTo("NoticeFilePath") != 0)
                    if(startTag.compareTo("DeviceList") == 0)
                    {
                        // As with ServerList, a DeviceList is rejected only while another
                        // DeviceList is still open.
                        if(deviceList != null)
                            hasError = true;
                        else
                            deviceList = new ArrayList();
                    } else
                    if(startTag.compareTo("DeviceInfo") == 0)
                    {
                        // A nested DeviceInfo is an error; the enclosing DeviceList is checked at
                        // the end tag.
                        if(category != null)
                        {
                            hasError = true;
                        } else
                        {
                            category = new DeviceCategoryInfo();
                            // A number attribute that is not a decimal integer makes parseInt
                            // throw, and the outer catch turns that into a -1 result.
                            if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).compareTo("number") == 0)
                            {
                                String attributeValue = parser.getAttributeValue(0);
                                if(attributeValue != null)
                                    category.categoryNumber = Integer.valueOf(Integer.parseInt(attributeValue));
                            }
                        }
                    } else
                    if(startTag.compareTo("DeviceStrings") == 0)
                    {
                        if(stringList != null)
                            hasError = true;
                        else
                            stringList = new ArrayList();
                    } else
                    if(startTag.compareTo("DeviceDetectID") != 0 && startTag.compareTo("DeviceDescription") != 0 && startTag.compareTo("DescriptionDMR") != 0 && startTag.compareTo("SendCommandCode") != 0 && startTag.compareTo("ReceiveCommandCode") != 0)
                    if(startTag.compareTo("DemoModeInfo") == 0)
                    {
                        // A DemoModeInfo inside an open DemoModeInfo is an error; the enclosing
                        // DeviceInfo is checked when it closes.
                        if(demoDevice != null)
                            hasError = true;
                        else
                            demoDevice = new TargetDeviceInfo();
                    } else
                    if(startTag.compareTo("DemoModelName") != 0 && startTag.compareTo("DemoFriendlyName") != 0 && startTag.compareTo("DemoIpAddress") != 0 && startTag.compareTo("DemoMacAddress") != 0 && startTag.compareTo("DemoPortNumber") != 0 && startTag.compareTo("DeviceHtml") != 0 && startTag.compareTo("DeviceHtmlVersion") != 0 && startTag.compareTo("DeviceHtmlUrl") != 0 && startTag.compareTo("DeviceDirectoryName") != 0 && startTag.compareTo("Japanese") != 0 && startTag.compareTo("English") != 0 && startTag.compareTo("French") != 0 && startTag.compareTo("Spanish") != 0 && startTag.compareTo("German") != 0 && startTag.compareTo("Italian") != 0 && startTag.compareTo("Dutch") != 0 && startTag.compareTo("Russian") != 0 && startTag.compareTo("TraditionalChinese") != 0 && startTag.compareTo("SimplifiedChinese") != 0 && startTag.compareTo("Thai") != 0 && startTag.compareTo("Portuguese") != 0)
                    {
                        // Unknown tags are logged and otherwise ignored, and their child elements
                        // are still processed.
                        DebugLog.debug("XML Parse", (new StringBuilder("Unknown TAG Start : ")).append(startTag).toString());
                    }
                    // Clearing text here means an element with no text reaches its end tag with
                    // null.
                    text = null;
                    break;

                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    // Leaf values are read from text, so an empty element such as <ServerUrl/>
                    // yields an empty string here.
                    if(text == null)
                        text = "";
                    if(endTag.compareTo("Data") != 0)
                    {
                        if(endTag.compareTo("DataVersion") == 0)
                        {
                            // A DataVersion that is not a decimal integer throws, and the parse
                            // ends with -1. A later DataVersion overwrites an earlier one.
                            xmlVersion = Integer.valueOf(Integer.parseInt(text));
                            DebugLog.debug("XML Parse", (new StringBuilder("Xml Version : ")).append(xmlVersion).toString());
                        } else
                        if(endTag.compareTo("ServerList") == 0)
                        {
                            if(serverList == null)
                            {
                                hasError = true;
                            } else
                            {
                                // Stores a new list. Clearing serverList lets another ServerList
                                // open later, and its contents would then replace these.
                                info.servers = null;
                                info.servers = new ArrayList(serverList);
                                serverList = null;
                            }
                        } else
                        if(endTag.compareTo("ServerArea") == 0)
                        {
                            // A ServerArea that is not inside an open ServerList is an error.
                            if(server == null || serverList == null)
                            {
                                hasError = true;
                            } else
                            {
                                // Searches linearly for a server of the same name and drops the
                                // new entry if one is found, so the first ServerArea with a given
                                // name wins. Names compare case-sensitively here, while getServer
                                // ignores case.
                                int serverCount = serverList.size();
                                int index = 0;
                                do
                                {
                                    if(index >= serverCount)
                                        break;
                                    ServerInfo existingServer = (ServerInfo)serverList.get(index);
                                    if(existingServer.serverName.compareTo(server.serverName) == 0)
                                        break;
                                    index++;
                                } while(true);
                                if(index >= serverCount)
                                    serverList.add(server);
                                // Cleared even when the entry was dropped, so the next ServerArea
                                // can open.
                                server = null;
                            }
                        } else
                        if(endTag.compareTo("ServerStrings") == 0)
                        {
                            // ServerStrings must sit inside a ServerArea; the language maps
                            // collected since it opened replace any earlier list on that server.
                            if(server == null || stringList == null)
                            {
                                hasError = true;
                            } else
                            {
                                server.multiLanguageStrings = null;
                                server.multiLanguageStrings = new ArrayList(stringList);
                                stringList = null;
                            }
                        } else
                        if(endTag.compareTo("ServerUrl") == 0)
                        {
                            // ServerUrl must be inside a ServerArea; an empty element stores an
                            // empty path instead of failing.
                            if(server == null)
                                hasError = true;
                            else
                                server.serverPath = new String(text);
                        } else
                        if(endTag.compareTo("BaseHtml") == 0)
                        {
                            if(htmlInfo == null)
                            {
                                hasError = true;
                            } else
                            {
                                info.baseHtml = null;
                                // Stores a copy, so later changes to the builder do not reach
                                // info.
                                info.baseHtml = htmlInfo.copy();
                                htmlInfo = null;
                            }
                        } else
                        if(endTag.compareTo("BaseHtmlVersion") == 0)
                        {
                            // A version that is not an integer throws, and the parse ends with -1.
                            if(htmlInfo == null)
                                hasError = true;
                            else
                                htmlInfo.version = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("BaseHtmlUrl") == 0)
                        {
                            // An empty BaseHtmlUrl is an error, while an empty NoticeFilePath
                            // below is skipped and leaves path as it was.
                            if(htmlInfo == null)
                                hasError = true;
                            else
                            if(text.length() > 0)
                                htmlInfo.name = new String(text);
                            else
                                hasError = true;
                        } else
                        if(endTag.compareTo("NoticeFilePath") == 0)
                        {
                            if(htmlInfo == null)
                                hasError = true;
                            else
                            if(text.length() > 0)
                                htmlInfo.path = new String(text);
                        } else
                        if(endTag.compareTo("DeviceList") == 0)
                        {
                            if(deviceList == null)
                            {
                                hasError = true;
                            } else
                            {
                                // Uses the same replace-and-reset step as ServerList, so a later
                                // DeviceList would replace this list.
                                info.deviceCategories = null;
                                info.deviceCategories = new ArrayList(deviceList);
                                deviceList = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceInfo") == 0)
                        {
                            // A DeviceInfo that is not inside an open DeviceList is an error.
                            if(category == null || deviceList == null)
                            {
                                hasError = true;
                            } else
                            {
                                // If the category has a lastMemoryDevice and at least one detect
                                // ID, the first ID becomes that device's presentationUrl.
                                if(category.categoryIds.size() > 0 && category.lastMemoryDevice != null)
                                    category.lastMemoryDevice.presentationUrl = new String((String)category.categoryIds.get(0));
                                // Categories with a negative number or no DeviceDetectID are
                                // dropped, as is one whose number already appears in deviceList;
                                // for example, of two DeviceInfo blocks with number="3", only the
                                // first is kept.
                                if(category.categoryNumber >= 0 && category.categoryIds.size() > 0)
                                {
                                    int categoryCount = deviceList.size();
                                    int index = 0;
                                    do
                                    {
                                        if(index >= categoryCount)
                                            break;
                                        DeviceCategoryInfo existingCategory = (DeviceCategoryInfo)deviceList.get(index);
                                        if(existingCategory.categoryNumber == category.categoryNumber)
                                            break;
                                        index++;
                                    } while(true);
                                    if(index >= categoryCount)
                                        deviceList.add(category);
                                }
                                // Cleared in every case, so the next DeviceInfo can open.
                                category = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceStrings") == 0)
                        {
                            // The language strings collected since DeviceStrings opened replace
                            // any earlier list on the category.
                            if(category == null || stringList == null)
                            {
                                hasError = true;
                            } else
                            {
                                category.multiLanguageStrings = null;
                                category.multiLanguageStrings = new ArrayList(stringList);
                                stringList = null;
                            }
                        } else
                        if(endTag.compareTo("DeviceDetectID") == 0)
                        {
                            // Each DeviceDetectID appends to the list, so a category can hold
                            // several IDs; an empty element adds an empty string.
                            if(category == null)
                                hasError = true;
                            else
                                category.categoryIds.add(text);
                        } else
                        if(endTag.compareTo("DeviceDescription") == 0)
                        {
                            if(category == null)
                                hasError = true;
                            else
                                category.deviceDescriptions.add(text);
                        } else
                        if(endTag.compareTo("DescriptionDMR") == 0)
                        {
                            if(category == null)
                            {
                                hasError = true;
                            } else
                            {
                                // An empty DescriptionDMR stores an empty string.
                                category.dmrDescription = new String(text);
                            }
                        } else
                        if(endTag.compareTo("SendCommandCode") == 0 || endTag.compareTo("ReceiveCommandCode") == 0)
                        {
                            if(category == null)
                            {
                                hasError = true;
                            } else
                            {
                                // Empty or odd-length text leaves the stored code unchanged and
                                // does not count as an error.
                                int length = text.length();
                                if(length != 0 && length % 2 == 0)
                                {
                                    // Decode the hexadecimal text; stops at the first invalid digit
                                    char chars[] = text.toCharArray();
                                    // Each byte takes two hex digits. For "1aFF", length 4 gives
                                    // codeLength 2. Digits '1' and 'a' give 1 and 10, so codes[0]
                                    // = (1<<4)+10 = 26. Digits 'F' and 'F' give (15<<4)+15 = 255,
                                    // stored as byte -1.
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
                                            // 48-57, 97-102 and 65-70 are the ASCII codes of
                                            // '0'-'9', 'a'-'f' and 'A'-'F'.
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
                                                // This break leaves only the digit loop; the flag
                                                // then stops the byte loop, and bytes not yet filled
                                                // keep Java's default of zero.
                                                invalid = true;
                                                break;
                                            }
                                        }
                                        if(invalid)
                                            break;
                                        codes[index] = (byte)((nibbles[0] << 4) + nibbles[1]);
                                        index++;
                                        position += 2;
                                    }
                                    // Stores a clone, so the local array is not shared with the
                                    // category.
                                    if(endTag.compareTo("SendCommandCode") == 0)
                                        category.sndCode = codes.clone();
                                    else
                                    if(endTag.compareTo("ReceiveCommandCode") == 0)
                                        category.rcvCode = codes.clone();
                                }
                            }
                        } else
                        if(endTag.compareTo("DemoModeInfo") == 0)
                        {
                            // DemoModeInfo must close inside a DeviceInfo; the finished device is
                            // passed to the category with serviceVersion fixed at 1.
                            if(demoDevice == null || category == null)
                            {
                                hasError = true;
                            } else
                            {
                                demoDevice.serviceVersion = 1;
                                category.setLastMemoryDevice(demoDevice);
                                demoDevice = null;
                            }
                        } else
                        if(endTag.compareTo("DemoModelName") == 0)
                        {
                            // Demo fields must be inside DemoModeInfo, and their text is stored as
                            // is, so an empty element gives an empty string.
                            if(demoDevice == null)
                            {
                                hasError = true;
                            } else
                            {
                                demoDevice.modelName = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoFriendlyName") == 0)
                        {
                            if(demoDevice == null)
                            {
                                hasError = true;
                            } else
                            {
                                demoDevice.friendlyName = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoIpAddress") == 0)
                        {
                            if(demoDevice == null)
                                hasError = true;
                            else
                                demoDevice.ipAddress = new String(text);
                        } else
                        if(endTag.compareTo("DemoMacAddress") == 0)
                        {
                            if(demoDevice == null)
                            {
                                hasError = true;
                            } else
                            {
                                demoDevice.macAddress = new String(text);
                            }
                        } else
                        if(endTag.compareTo("DemoPortNumber") == 0)
                        {
                            // A port that is not a decimal integer throws, and the parse ends with
                            // -1.
                            if(demoDevice == null)
                                hasError = true;
                            else
                                demoDevice.portNumber = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("DeviceHtml") == 0)
                        {
                            // DeviceHtml has no value of its own; its end tag only checks that it
                            // is inside a DeviceInfo.
                            if(category == null)
                                hasError = true;
                        } else
                        if(endTag.compareTo("DeviceHtmlVersion") == 0)
                        {
                            if(category == null)
                                hasError = true;
                            else
                                category.newVersion = Integer.valueOf(Integer.parseInt(text));
                        } else
                        if(endTag.compareTo("DeviceHtmlUrl") == 0)
                        {
                            // An empty DeviceHtmlUrl is an error, and the same holds for
                            // DeviceDirectoryName below.
                            if(category == null)
                                hasError = true;
                            else
                            if(text.length() > 0)
                            {
                                category.newVersionName = new String(text);
                            } else
                            {
                                hasError = true;
                            }
                        } else
                        if(endTag.compareTo("DeviceDirectoryName") == 0)
                        {
                            if(category == null)
                                hasError = true;
                            else
                            if(text.length() > 0)
                            {
                                category.htmlDirectoryName = new String(text);
                            } else
                            {
                                hasError = true;
                            }
                        } else
                        if(endTag.compareTo("Japanese") != 0 && endTag.compareTo("English") != 0 && endTag.compareTo("French") != 0 && endTag.compareTo("Spanish") != 0 && endTag.compareTo("German") != 0 && endTag.compareTo("Italian") != 0 && endTag.compareTo("Dutch") != 0 && endTag.compareTo("Russian") != 0 && endTag.compareTo("TraditionalChinese") != 0 && endTag.compareTo("SimplifiedChinese") != 0 && endTag.compareTo("Thai") != 0 && endTag.compareTo("Portuguese") != 0)
                            DebugLog.debug("XML Parse", (new StringBuilder("Unknown TAG End : ")).append(endTag).toString());
                        else
                        if(stringList == null)
                        {
                            // A language tag outside ServerStrings or DeviceStrings is an error.
                            hasError = true;
                        } else
                        {
                            // Each language element becomes a map with "Language" set to the tag
                            // name and "String" set to its text; for example,
                            // <English>Tokyo</English> gives Language=English and String=Tokyo.
                            // Maps are appended in document order.
                            Map map = new HashMap();
                            map.put("Language", endTag);
                            map.put("String", text);
                            stringList.add(map);
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Whitespace between child elements also arrives here, so a container's end
                    // tag may see that whitespace as text; container end tags do not use it.
                    text = parser.getText();
                    break;
                }
            DebugLog.debug("XML Parse", "XML End Document");
        }
        catch(Exception exception)
        {
            // Any exception ends the parse as an error, including NumberFormatException from
            // parseInt and failures while reading the input.
            hasError = true;
        }
        // The streams are closed on both the success and the error path; an IOException while
        // closing does not change the result.
        try
        {
            if(bufferedStream != null)
                bufferedStream.close();
            if(byteStream != null)
                byteStream.close();
        }
        catch(IOException ioexception) { }
        if(hasError)
        {
            // An error overrides any DataVersion already read.
            xmlVersion = -1;
            DebugLog.debug("XML Parse", "XML Parse Error");
        }
        return xmlVersion;
    }

    /**
     * Returns the first category with this number, or null. A negative number never matches.
     */
    public final DeviceCategoryInfo getDeviceCategory(int number)
    {
        if(number < 0)
            return null;
        for(int i = 0; i < deviceCategories.size(); i++)
        {
            DeviceCategoryInfo category = (DeviceCategoryInfo)deviceCategories.get(i);
            if(category.categoryNumber == number)
                return category;
        }

        return null;
    }

    /**
     * Returns the first server whose name matches while ignoring case, or null when the name is
     * null or nothing matches.
     */
    public final ServerInfo getServer(String name)
    {
        if(name == null) {
            return null;
        }
        for(int i = 0; i < servers.size(); i++)
        {
            ServerInfo server = (ServerInfo)servers.get(i);
            if(server.serverName.equalsIgnoreCase(name))
                return server;
        }
        return null;
    }

    /**
     * The new instance gets its own BaseHtmlInfo copy and its own lists, but the list elements are
     * the same ServerInfo and DeviceCategoryInfo objects as in this instance.
     */
    public final XmlBaseInfo copy()
    {
        XmlBaseInfo result = new XmlBaseInfo();
        result.baseHtml = baseHtml.copy();
        result.servers = new ArrayList(servers);
        result.deviceCategories = new ArrayList(deviceCategories);
        return result;
    }
}
