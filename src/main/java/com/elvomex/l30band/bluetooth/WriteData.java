/*
 * Builds the command packets the phone sends to the wristband and hands each one to the shared
 * static BluetoothUtils.bluetoothUtils instance. Most commands go out as raw bytes through
 * writeData, and a few go as comma-separated text through sendMessageHandle. Every method returns
 * without sending when that instance is null. In each byte packet, byte 0 is the command byte,
 * multi-byte numbers are written low byte first, and text is packed into fixed-width fields padded
 * with 0 or 0xff. Names and message bodies longer than 57 bytes are split into two packets, and
 * the caller must call once with index 1 and once with index 2.
 */
package com.elvomex.l30band.bluetooth;

import android.util.Log;

import com.elvomex.l30band.utils.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * function 对硬件设备写数据
 */
public class WriteData {

    private static final String TAG = "WriteData";

    /**
     * function 获取手环电量
     */
    public static void writeBattery() {

        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.sendMessageHandle("");
        }

    }

    // ************************************************************************2得到手环类型
    public static void wirteType() {
        if (BluetoothUtils.bluetoothUtils != null) {
            // Sends the command as comma-separated text through sendMessageHandle rather than as
            // bytes through writeData.
            BluetoothUtils.bluetoothUtils.sendMessageHandle("2,1");
        }
    }


    /**
     * 设备信息  type:1  得到硬件版本号  2:得到软件版本号
     */
    public static void writeDeviceMsg(int type) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // Two-byte packet made of command 0x03 and the requested type; the cast keeps only the
            // low 8 bits of type.
            byte[] data = new byte[]{0x03, (byte) type};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    /**
     * function 查询运动数据是否需要上传
     */
    public static void writeUpLoadData() {

        if (BluetoothUtils.bluetoothUtils != null) {
            // Text command through sendMessageHandle, in the same form as wirteType.
            BluetoothUtils.bluetoothUtils.sendMessageHandle("6,1");
        }


    }

    /**
     * 添加提醒
     *
     * @param id
     * @param hour
     * @param min
     * @param cycle
     * @param notes
     */
    public static void writeAddRemind(String id, String hour, String min, String cycle,
                                      String notes) {

        if (BluetoothUtils.bluetoothUtils != null) {
            // MathUtils turns the notes text into a list of hex strings, and each entry is parsed
            // back into one byte below.
            String hex = MathUtils.string2Unicode(notes);
            ArrayList<String> list = MathUtils.getName(hex);
            String str = "";
            for (int i = 0; i < list.size(); i++) {// 打印16进制的字符串
                str += list.get(i) + " ";
            }
            // Prints the notes and their hex entries to standard output for diagnosis; it has no
            // effect on the packet.
            System.out.println(notes + "" + str);
            byte[] namebyte = new byte[16];
            // Only the first 16 entries fit, so longer notes are cut and shorter ones are
            // zero-filled to keep the field at exactly 16 bytes.
            for (int i = 0; i < namebyte.length; i++) {
                if (i < list.size()) {
                    namebyte[i] = (byte) Integer.parseInt(list.get(i), 16);
                } else {
                    namebyte[i] = 0;
                }
            }
            // 21 bytes: command, id, hour, minute and cycle mask, then the 16-byte notes field
            // starting at index 5.
            byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 16];
            data[0] = 0x08;
            // Integer.parseInt throws NumberFormatException on non-numeric text before anything is
            // written, and values above 255 keep only their low 8 bits.
            data[1] = (byte) Integer.parseInt(id);
            data[2] = (byte) Integer.parseInt(hour);
            data[3] = (byte) Integer.parseInt(min);
            // cycle is a string of binary digits, so "1000001" parses to 65 (0x41); digits beyond
            // the eighth are lost in the byte cast.
            data[4] = (byte) Integer.parseInt(cycle, 2);
            for (int i = 0; i < namebyte.length; i++) {
                data[i + 5] = namebyte[i];
            }

            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    /**
     * 删除提醒
     *
     * @param hour
     * @param min
     */
    public static void writeDeleteRemind(String hour, String min) {

        if (BluetoothUtils.bluetoothUtils != null) {
            // Byte.parseByte accepts only -128..127, so an hour or minute string outside that
            // range throws NumberFormatException and nothing is sent.
            byte[] data = new byte[]{0x09, Byte.parseByte(hour),
                    Byte.parseByte(min)};
            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * function 编辑提醒
     *
     * @param beforeID     编辑前的id
     * @param beforehour   编辑前的小时
     * @param beforemin    编辑前的分钟
     * @param id           修改后的id
     * @param hour         编辑后的小时
     * @param min          编辑后的分钟
     * @param cycle        编辑后的周期
     * @param notes        修改后的备注
     */
    public static void writeEditRemind(String beforeID, String beforehour, String beforemin,
                                       String id, String hour, String min, String cycle, String notes) {

        if (BluetoothUtils.bluetoothUtils != null) {
            // 24 bytes: command, then id, hour and minute of the existing reminder, then the new
            // id, hour, minute and cycle mask, then 16 notes bytes starting at index 8.
            byte[] data = new byte[1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 16];
            data[0] = 10;
            data[1] = (byte) Integer.parseInt(beforeID);
            data[2] = (byte) Integer.parseInt(beforehour);
            data[3] = (byte) Integer.parseInt(beforemin);
            data[4] = (byte) Integer.parseInt(id);
            data[5] = (byte) Integer.parseInt(hour);
            data[6] = (byte) Integer.parseInt(min);
            data[7] = (byte) Integer.parseInt(cycle, 2);
            // Notes are packed as in writeAddRemind, using the first 16 hex entries and zero
            // padding.
            String hex = MathUtils.string2Unicode(notes);
            ArrayList<String> list = MathUtils.getName(hex);
            String str = "";
            for (int i = 0; i < list.size(); i++) {// 打印16进制的字符串
                str += list.get(i) + " ";
            }
            System.out.println(notes + "" + str);
            byte[] namebyte = new byte[16];
            for (int i = 0; i < namebyte.length; i++) {
                if (i < list.size()) {
                    namebyte[i] = (byte) Integer.parseInt(list.get(i), 16);
                } else {
                    namebyte[i] = 0;
                }
            }
            for (int i = 0; i < namebyte.length; i++) {
                data[i + 8] = namebyte[i];
            }

            BluetoothUtils.bluetoothUtils.writeData(data);
        }

    }

    /**
     * function 获取电量
     */
    public static void writeGetBattery() {
        if (BluetoothUtils.bluetoothUtils != null) {
            // One-byte request 0x05 through writeData, whereas writeBattery goes through
            // sendMessageHandle.
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{0x05});
        }
    }

    /**
     * function 獲取用戶當前初始化标志位
     */
    public static void writeGetInitializeTag() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }

    /**
     * function 重置设备
     */
    public static void writeRestore() {
        if (BluetoothUtils.bluetoothUtils != null) {
            // One-byte command 0x11 with no arguments.
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{0x11});
        }
    }

    /**
     * function 设置个人信息
     *
     * @param sex       性别
     * @param year      出生年份
     * @param month     出生月份
     * @param day       出生日期
     * @param height    身高 cm
     * @param widht     体重  kg
     */
    public static void writeSetInformation(String sex, String year, String month, String day,
                                           String height, String widht) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // 9 bytes: command, sex, year as two bytes with the low byte first, month, day,
            // height, and weight as two bytes with the low byte first.
            byte[] data = new byte[1 + 1 + 2 + 1 + 1 + 1 + 2];
            data[0] = 0x12;
            // 性别
            data[1] = Byte.parseByte(sex);
            // The loop pads the hex text to at least four digits, so 0x7c6 becomes "07c6" and is
            // sent as 0xc6 and then 0x07.
            String hex = Long.toHexString(Long.parseLong(year));
            Log.e("", "year===" + year + "   hex===" + hex);
            while (hex.length() < 4) {
                hex = "0" + hex;
            }
            // ye holds the digits after the first two, which is the low byte, and ar holds the
            // first two, which is the high byte; the split is exact only while the value fits in
            // four hex digits.
            String ye = hex.substring(2);
            String ar = hex.substring(0, 2);
            // 年份
            data[2] = (byte) Integer.parseInt(ye, 16);
            data[3] = (byte) Integer.parseInt(ar, 16);
            // 月份
            data[4] = (byte) Integer.parseInt(month);
            // 日期
            data[5] = (byte) Integer.parseInt(day);
            // 身高
            data[6] = (byte) Integer.parseInt(height);

            Log.e("", "wight=====" + widht);
            // Weight may carry decimals, and the cast to long drops the fraction: "65.7" becomes
            // 65 = 0x0041 and is sent as 0x41 then 0x00.
            long l = (long) Double.parseDouble(widht);
            String weightHex = Long.toHexString(l);
            while (weightHex.length() < 4) {
                weightHex = "0" + weightHex;
            }
            String wei = weightHex.substring(2);
            String ght = weightHex.substring(0, 2);
            data[7] = (byte) Integer.parseInt(wei, 16);
            data[8] = (byte) Integer.parseInt(ght, 16);

            // Logs the finished packet in hex before it is written.
            System.out.println("设置个人信息====" + MathUtils.bytesToHexString(data));
            BluetoothUtils.bluetoothUtils.writeData(data);

        }
    }

    /**
     * function 获取个人信息
     */
    public static void writeGetInformation() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }


    /**
     * function 设置时间
     *
     * @param year
     *            年
     * @param month
     *            月
     * @param day
     *            日
     * @param hours
     *            时
     * @param minth
     *            分
     * @param s
     *            秒
     */
    public static void writeSetTime(String year, String month, String day, String hours,
                                    String minth, String s) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // 8 bytes: command, year low byte then high byte, then month, day, hour, minute and
            // second.
            byte[] data = new byte[1 + 2 + 1 + 1 + 1 + 1 + 1];

            data[0] = 21;
            // 年
            String hex = Long.toHexString(Long.parseLong(year));
            // A four-digit hex string is needed for the split below. For example, the value 2000
            // is "7d0", which becomes "07d0" and gives 0xd0 at index 1 and 0x07 at index 2.
            if (hex.length() < 4) {
                hex = "0" + hex;
            }
            String ye = hex.substring(2);
            String ar = hex.substring(0, 2);
            data[1] = (byte) Integer.parseInt(ye, 16);
            data[2] = (byte) Integer.parseInt(ar, 16);
            // 月
            data[3] = Byte.parseByte(month);
            // 日
            data[4] = Byte.parseByte(day);
            // 时
            data[5] = Byte.parseByte(hours);
            // 分
            data[6] = Byte.parseByte(minth);
            // 秒
            data[7] = Byte.parseByte(s);
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    /**
     * function 获取运动信息总和
     */
    public static void writeGetMovementConfluence() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }


    /**
     * function 同步运动信息
     */
    public static void writeUpData() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.sendMessageHandle("");
        }
    }

    /**
     * 清除闹钟 (0x0b: a command byte given here, which no other command uses)
     */
    public static void writeDeleteAllRemind() {

        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{0x0b});
        }

    }

    /**
     * 请求运动数据
     *
     * @param day day=1:当天，day=2:前一天，day=3:前天
     */
    public static void writeGetDataSum(int day) {
        // The packet is built before the null check; day is sent as one byte after command 0x30.
        byte dt[] = new byte[]{0x30, (byte) day};
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * 请求睡眠数据
     */
    public static void writeGetSleepData() {

        if (BluetoothUtils.bluetoothUtils != null) {
            // One-byte request 0x31 with no arguments.
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{0x31});
        }
    }

    /**
     * Sends command 0x32 followed by type as a single byte.
     */
    public static void writeDeleteData(int type) {

        if (BluetoothUtils.bluetoothUtils != null) {
            byte dt[] = new byte[]{0x32, (byte) type};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * 短信开关
     *
     * @param swit
     */
    public static void writeSMSRemind(int swit) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // 0 表示关 1 表示开
            byte dt[] = new byte[]{(byte) 0xB1, (byte) swit};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * 查询开关
     */
    public static void writeOpenClose() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }

    /**
     * 设置开关
     *
     * @param light 音乐，light=0：关闭，light=1：开启
     * @param lost  丢失提醒
     * @param remind 闹钟
     * @param msm   短信提醒
     * @param unCall 未接来电
     */
    public static void writeEditeOpenClose(int light, int lost, int remind, int msm, int unCall,int email,int schedule,int social) {
        if (BluetoothUtils.bluetoothUtils != null) {
            Log.d("writedata","send set Param..email,sch,soci"+email+", "+schedule+","+social);
            // 9 bytes: command 0x51 followed by eight one-byte flags in parameter order.
            // writeDeviceSet sends the same command with only the first five flags.
            byte dt[] = new byte[]{0x51, (byte) light, (byte) lost, (byte) remind, (byte) msm, (byte) unCall,
                    (byte) email, (byte) schedule,(byte) social};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * function 手机设置12/24小时时间格式
     *
     * @param style 12小时制24小时制：style=1：24小时制。Style=0:12小时制
     * @param value 星期一或星期日开始星期一或星期天开始
     * @param measure 米制英制时间格式：measure=1：米制  measure=0:英制
     */
    public static void writeTimeFormat(int style, int value, int measure) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // The packet order is value, style, measure, so value goes out before style even
            // though the parameter list names style first.
            byte dt[] = new byte[]{0x52, (byte) value, (byte) style, (byte) measure};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * Two-byte packet of command 0x53 and the fixed byte 0x01; it takes no arguments.
     */
    public static void writeReadTimeFormat() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte dt[] = new byte[]{0x53, (byte) 0x01};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * Two-byte packet of command 0x54 and the fixed byte 0x01.
     */
    public static void writeInitializeComplete() {
        if (BluetoothUtils.bluetoothUtils != null) {
            byte dt[] = new byte[]{0x54, (byte) 0x01};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    public static void writePhoneCall(String name, String phoneNum) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // 33 bytes: command, name length, 16 name bytes from index 2, and 15 phone bytes from
            // index 18.
            byte[] data = new byte[1 + 1 + 16 + 15];
            data[0] = (byte) 0x56;

            // The length byte is the character count of name, not the number of bytes packed after
            // it.
            data[1] = (byte) name.length();

            String hex = MathUtils.string2Unicode(name);
            ArrayList<String> list = MathUtils.getName(hex);
            byte[] namebyte = new byte[16];
            // Unused name slots are filled with 0xff, unlike the zero fill used for reminder
            // notes.
            for (int i = 0; i < namebyte.length; i++) {
                if (i < list.size()) {
                    namebyte[i] = (byte) Integer.parseInt(list.get(i), 16);
                } else {
                    namebyte[i] = (byte) 0xff;
                }
            }

            for (int i = 0; i < namebyte.length; i++) {
                data[i + 2] = namebyte[i];
            }

            // getBytes uses the platform default charset, so digits take one byte each; numbers
            // longer than 15 bytes are cut and shorter ones are padded with 0xff.
            byte[] number = phoneNum.getBytes();

            for (int i = 0; i < 15; i++) {
                if (i < number.length) {
                    data[i + 18] = number[i];
                } else {
                    data[i + 18] = (byte) 0xff;
                }
            }

            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    /**
     * Uses the same command byte as writePhoneCall, but the 62-byte packet carries only the name,
     * in a 60-byte field padded with 0xff.
     */
    public static void writePhoneCall2(String name, String phoneNum) {
        // A null name or number returns before any packet is built.
        if (name == null || phoneNum == null) {
            return;
        }
        if (BluetoothUtils.bluetoothUtils != null) {
            byte[] data = new byte[1 + 1 + 60];
            data[0] = (byte) 0x56;

            data[1] = (byte) name.length();
            String hex = MathUtils.string2Unicode(name);
            ArrayList<String> list = MathUtils.getName(hex);
            byte[] namebyte = new byte[60];
            for (int i = 0; i < namebyte.length; i++) {
                if (i < list.size()) {
                    namebyte[i] = (byte) Integer.parseInt(list.get(i), 16);
                } else {
                    namebyte[i] = (byte) 0xff;
                }
            }

            for (int i = 0; i < namebyte.length; i++) {
                data[i + 2] = namebyte[i];
            }
            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }

    public static void writeUnReadPhone(int unReadCall) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // Command 0x57 followed by the unread-call count as one byte; counts above 255 wrap to
            // their low 8 bits.
            byte dt[] = new byte[]{0x57, (byte) unReadCall};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    public static void writeUnReadMsm(int unRadMsm) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // Uses the same command byte 0xB1 as writeSMSRemind, with the unread count in place of
            // the on/off flag.
            byte dt[] = new byte[]{(byte) 0xB1, (byte) unRadMsm};
            BluetoothUtils.bluetoothUtils.writeData(dt);

        }
    }

    /**
     * function 下发短信contactanam
     *
     * @param name
     * @param index
     */
    public static void writeSms_contactName(String name, int index) {
        if (BluetoothUtils.bluetoothUtils == null) {
            return;
        }


        // A null or empty name returns, so this method never sends a packet with length 0.
        if (name == null || name.length() == 0) {
            return;
        }
        Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(name.getBytes()));

        byte[] contentByte = null;
        // Caps the name at 90 bytes of its default-charset encoding, which can fill one full
        // packet and part of a second.
        if (name.getBytes().length <= 90) {
            contentByte = name.getBytes();
        } else {
            contentByte = new byte[90];
            System.arraycopy(name.getBytes(), 0, contentByte, 0, 90);
        }

        Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(contentByte));

        // 61 bytes: command, total byte length, packet count, packet index, and up to 57 payload
        // bytes starting at index 4; unused payload bytes stay zero.
        byte[] data = new byte[1 + 1 + 1 + 1 + 57];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        data[0] = (byte) 0x5E;

        // Byte 1 holds the length of the whole capped name, not the length of this packet's slice.
        data[1] = (byte) contentByte.length;

        // More than 57 bytes needs a second packet, so a 70-byte name gives a count of 2 and a
        // 40-byte name gives 1.
        if (contentByte.length > 57) {
            data[2] = (byte) 2;// 短信名称 短信内容的总包数
        } else {
            data[2] = (byte) 1;// 短信名称 短信内容的总包数
        }

        data[3] = (byte) index;// 短信名称 短信内容的包序号 (long sms packet:
        // total:01 02,index: index:01)

        if (index == 1) {
            // Index 1 carries bytes 0..56, or the whole name when it is shorter.
            if (contentByte.length <= 57) {
                System.arraycopy(contentByte, 0, data, 4, contentByte.length);
            } else {
                System.arraycopy(contentByte, 0, data, 4, 57);
            }
        } else {
            // Any index other than 1 is treated as the second packet. If the name fits in one
            // packet, nothing is sent; otherwise the remainder from byte 57 is copied, so a
            // 70-byte name sends 13 bytes and the 90-byte cap allows at most 33.
            if (contentByte.length <= 57) {
                return;
            }
            System.arraycopy(contentByte, 57, data, 4, contentByte.length - 57);
        }
        Log.d("new-test2", "send  msg name  data:" + MathUtils.bytesToHexString(data));
        BluetoothUtils.bluetoothUtils.writeData(data);

    }

    /**
     * function 下发短信内容
     *
     * @param content
     * @param index
     */
    public static void writeSms_content(String content, int index) {

        if (BluetoothUtils.bluetoothUtils == null) {
            return;
        }


        if (content == null || content.length() == 0) {
            return;
        }

        Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(content.getBytes()));

        byte[] contentByte = null;
        // Caps content at 114 bytes, exactly two 57-byte payloads, so the second packet's
        // remainder always fits.
        if (content.getBytes().length <= 114) {
            contentByte = content.getBytes();
        } else {
            contentByte = new byte[114];
            System.arraycopy(content.getBytes(), 0, contentByte, 0, 114);
        }

        Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(contentByte));

        byte[] data = new byte[1 + 1 + 1 + 1 + 57];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        // Same layout and index handling as writeSms_contactName, but under command 0x5F.
        data[0] = (byte) 0x5F;
        data[1] = (byte) contentByte.length;// 短信名称 短信内容的总字节数
        if (contentByte.length > 57) {
            data[2] = (byte) 2;// 短信名称 短信内容的总包数
        } else {
            data[2] = (byte) 1;// 短信名称 短信内容的总包数
        }
        data[3] = (byte) index;// 短信名称 短信内容的包序号 (long sms packet:
        // total:01 02,index:index:01)

        if (index == 1) {
            if (contentByte.length <= 57) {
                System.arraycopy(contentByte, 0, data, 4, contentByte.length);
            } else {
                System.arraycopy(contentByte, 0, data, 4, 57);
            }
        } else {
            // With 114 bytes, packet 1 carries bytes 0..56 and packet 2 carries bytes 57..113, a
            // full 57.
            if (contentByte.length <= 57) {
                return;
            }
            System.arraycopy(contentByte, 57, data, 4, contentByte.length - 57);
        }
        Log.d("new-test2", "send  content  data:" + MathUtils.bytesToHexString(data));
        BluetoothUtils.bluetoothUtils.writeData(data);

    }

    /**
     * Same 90-byte cap, 61-byte layout and two-packet split as writeSms_contactName, under command
     * 0x5D.
     */
    public static void writeUnReadCallName(String name, int index) {
        Log.d("WriteData", "write uncall name data");
        if (BluetoothUtils.bluetoothUtils == null) {
            return;
        }

        if (name == null || name.length() == 0) {
            return;
        }
        Log.d("new-test2", "content original:" + MathUtils.bytesToHexString(name.getBytes()));

        byte[] contentByte = null;
        if (name.getBytes().length <= 90) {
            contentByte = name.getBytes();
        } else {
            contentByte = new byte[90];
            System.arraycopy(name.getBytes(), 0, contentByte, 0, 90);
        }

        Log.d("new-test2", "after cut 120 content :" + MathUtils.bytesToHexString(contentByte));

        byte[] data = new byte[1 + 1 + 1 + 1 + 57];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        data[0] = (byte) 0x5D;

        data[1] = (byte) contentByte.length;

        if (contentByte.length > 57) {
            data[2] = (byte) 2;// 短信名称 短信内容的总包数
        } else {
            data[2] = (byte) 1;// 短信名称 短信内容的总包数
        }

        data[3] = (byte) index;// 短信名称 短信内容的包序号 (long sms packet:
        // total:01 02,index: index:01)

        if (index == 1) {
            if (contentByte.length <= 57) {
                System.arraycopy(contentByte, 0, data, 4, contentByte.length);
            } else {
                System.arraycopy(contentByte, 0, data, 4, 57);
            }
        } else {
            if (contentByte.length <= 57) {
                return;
            }
            System.arraycopy(contentByte, 57, data, 4, contentByte.length - 57);
        }
        Log.d("new-test2", "send  msg name  data:" + MathUtils.bytesToHexString(data));
        BluetoothUtils.bluetoothUtils.writeData(data);
    }


    /**
     * function 下发短信时间
     *
     * @param time
     */
    public static void writeSms_date(long time) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // 16 bytes: command, 8 ASCII date digits at indices 1..8, the fixed byte at index 9,
            // and 6 ASCII time digits at indices 10..15.
            byte[] data = new byte[1 + 15];

            data[0] = (byte) 0x61;
            data[9] = (byte) 0x54;

            // SimpleDateFormat uses the default time zone, and this pattern yields 14 characters:
            // yyyyMMdd followed by HHmmss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sdf.format(new Date(time));

            byte[] temp = date.getBytes();

            // The first eight characters (the date part) go to indices 1..8, and the next copy
            // puts the last six (the time part) after the fixed byte.
            System.arraycopy(temp, 0, data, 1, 8);

            System.arraycopy(temp, 8, data, 10, 6);

            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }


    /**
     * 请求目标值及活动持续时间
     */
    public static void writeGetTarget() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }

    /**
     * 设置目标值即活动持续时间
     *
     * @param step         目标步数
     * @param distance     目标距离(千米，下发时换算为米)
     * @param steptime     活动连续时间(5秒)
     * @param cal          卡路里目标(千卡）
     * @param sleeptime    睡眠时间(小时，下发时换算为分钟)
     */
    public static void writeSetTarget(String step, String distance, String steptime, String cal,
                                      String sleeptime) {
        if (BluetoothUtils.bluetoothUtils != null) {
            // Steps are sent as three bytes, low first: 10000 = 0x002710 goes out as 0x10, 0x27,
            // 0x00, and anything above 0xFFFFFF loses its top bits.
            int steps = Integer.parseInt(step);
            byte[] stepData = new byte[3];
            stepData[2] = (byte) ((steps & 0x00FF0000) >> 16);
            stepData[1] = (byte) ((steps & 0x0000FF00) >> 8);
            stepData[0] = (byte) (steps & 0x000000FF);

            // Distance must be a whole number of kilometres, because "5.5" throws
            // NumberFormatException; "5" becomes 5000 = 0x001388 and is sent as 0x88, 0x13, 0x00.
            int dist = Integer.parseInt(distance) * 1000;
            byte[] distData = new byte[3];
            distData[2] = (byte) ((dist & 0x00FF0000) >> 16);
            distData[1] = (byte) ((dist & 0x0000FF00) >> 8);
            distData[0] = (byte) (dist & 0x000000FF);

            // Active time takes two bytes, low first, so values above 0xFFFF lose their upper
            // bits.
            int stepstime = Integer.parseInt(steptime);
            byte[] avtiveData = new byte[2];
            avtiveData[1] = (byte) ((stepstime & 0x0000FF00) >> 8);
            avtiveData[0] = (byte) (stepstime & 0x000000FF);

            int calories = Integer.parseInt(cal);
            byte[] calData = new byte[3];
            calData[2] = (byte) ((calories & 0x00FF0000) >> 16);
            calData[1] = (byte) ((calories & 0x0000FF00) >> 8);
            calData[0] = (byte) (calories & 0x000000FF);

            int sleephour = Integer.parseInt(sleeptime);
            // Hours are converted to minutes, so "8" gives 480 = 0x01E0, which is sent as 0xE0
            // then 0x01.
            int sleepmin = sleephour * 60;
            byte[] sleepData = new byte[2];
            sleepData[1] = (byte) ((sleepmin & 0x0000FF00) >> 8);
            sleepData[0] = (byte) (sleepmin & 0x000000FF);

            // 14 bytes: command 0x59, then steps (3), distance (3), active time (2), calories (3)
            // and sleep (2), each with the low byte first.
            byte[] data = new byte[]{0x59, stepData[0], stepData[1], stepData[2], distData[0],
                    distData[1], distData[2], avtiveData[0], avtiveData[1], calData[0], calData[1],
                    calData[2], sleepData[0], sleepData[1]};

            BluetoothUtils.bluetoothUtils.writeData(data);
        }
    }


    /**
     * function 设置设备开关
     *
     * @param musicSwitch  音乐，light=0：关闭，light=1：开启
     * @param lostSwitch  丢失提醒
     * @param reminclock 闹钟提醒
     * @param felph  短信提醒
     * @param notcell   未接来电
     */
    public static void writeDeviceSet(int musicSwitch, int lostSwitch, int reminclock, int felph, int notcell) {
        if (BluetoothUtils.bluetoothUtils != null) {


            // Six bytes under command 0x51, the same command byte writeEditeOpenClose uses with
            // eight flags.
            byte dt[] = new byte[]{0x51, (byte) musicSwitch, (byte) lostSwitch, (byte) reminclock,
                    (byte) felph, (byte) notcell};

            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * function 查询设备开关 (command 0x18, the type of the reply the screens read)
     */
    public static void writeGetDeviceSwitch() {

        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{0x18});
        }
    }

    /**
     * 退出同步
     */
    public static void outSyning() {
        if (BluetoothUtils.bluetoothUtils != null) {
            BluetoothUtils.bluetoothUtils.writeData(new byte[]{});
        }
    }

    /**
     * function 未读邮件提醒
     *
     * @param emailTotal  未读邮件总和
     */
    public static void writeUnReadEmail(int emailTotal) {
        System.out.println("----writeUnReadEmail----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println();
            // Command 0x5A followed by the unread email count as one byte; counts above 255 keep
            // only their low 8 bits.
            byte dt[] = new byte[]{0x5A, (byte) emailTotal};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * function 未读日程提醒
     *
     * @param scheduleReminder 未读日程总和
     */
    public static void writeUnReadSchedule(int scheduleReminder) {
        System.out.println("----writeUnReadSchedule----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println();
            // Command 0x5B followed by the unread schedule count as one byte.
            byte dt[] = new byte[]{0x5B, (byte) scheduleReminder};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }

    /**
     * function 未读社交提醒
     *
     * @param snnReminder 未读社交总和
     */
    public static void writeUnReadSocial(int snnReminder) {
        System.out.println("----writeUnReadSocial----");
        if (BluetoothUtils.bluetoothUtils != null) {
            System.out.println();
            // Command 0x5C followed by the unread social count as one byte.
            byte dt[] = new byte[]{0x5C, (byte) snnReminder};
            BluetoothUtils.bluetoothUtils.writeData(dt);
        }
    }
}
