/*
 * Packs three integer sensor readings into fixed 20-byte packets for accelerometer, orientation or
 * gyroscope data. A static block presets header bytes in one array per kind. getSensorData writes
 * each axis as a 4-byte big-endian two's-complement value at offsets 8, 12 and 16, then returns
 * that shared array. The helpers split an int into base-256 digits, building negatives from the
 * digits of minus value minus one.
 */
package com.huawei.remote.liveroom.impl.util;

import android.hardware.Sensor;

/**
 * Sensor Assistant class used for transform sensor date
 *
 */
public class SensorAssistant {

    /**
     * Matched by the literal checks in getSensorData: 0 selects the accelerometer packet and 1 the
     * orientation packet.
     */
    public static int TYPE_ACCELEROMETER = 0;

    public static int TYPE_ORIENTATION = 1;

    /**
     * One reusable buffer per kind; each call overwrites it in place and returns the same array,
     * so a caller holding it sees the next call's values.
     */
    private static byte[] accSensroData = new byte[20];

    private static byte[] orgSensroData = new byte[20];

    private static byte[] gyroSensroData = new byte[20];

    static {
        // Byte 7 holds 0, 1 or 2 to tell the three packets apart; bytes 11, 15 and 19 are preset
        // but overwritten by the axis values on each call.
        accSensroData[3] = (byte) 122;
        accSensroData[11] = (byte) 100;
        accSensroData[15] = (byte) 100;
        accSensroData[19] = (byte) 100;
        orgSensroData[3] = (byte) 122;
        orgSensroData[7] = (byte) 1;
        orgSensroData[11] = (byte) 100;
        orgSensroData[15] = (byte) 100;
        orgSensroData[19] = (byte) 100;
        gyroSensroData[3] = (byte) 122;
        gyroSensroData[7] = (byte) 2;
        gyroSensroData[11] = (byte) 100;
        gyroSensroData[15] = (byte) 100;
        gyroSensroData[19] = (byte) 100;
    }

    /**
     * Func: getSensorData(args) Desc: get sensor data
     *
     * @param xValue xValue
     * @param yValue yValue
     * @param zValue zValue
     * @param type type
     * @return array of byte
     */
    public static byte[] getSensorData(int xValue, int yValue, int zValue, int type) {
        byte[] temp;
        // Accelerometer order differs: negated x, then negated z, then y as-is; for x=5 the first
        // axis bytes hold -5, i.e. {-1,-1,-1,-5}.
        if (type == 0) {
            accSensroData[7] = 0;
            temp = convertFromIntToByte4(xValue * -1);
            accSensroData[8] = temp[0];
            accSensroData[9] = temp[1];
            accSensroData[10] = temp[2];
            accSensroData[11] = temp[3];
            temp = convertFromIntToByte4(zValue * -1);
            accSensroData[12] = temp[0];
            accSensroData[13] = temp[1];
            accSensroData[14] = temp[2];
            accSensroData[15] = temp[3];
            temp = convertFromIntToByte4(yValue);
            accSensroData[16] = temp[0];
            accSensroData[17] = temp[1];
            accSensroData[18] = temp[2];
            accSensroData[19] = temp[3];
            return accSensroData;
        } else if (type == 1) {
            orgSensroData[7] = 1;
            temp = convertFromIntToByte4(xValue);
            orgSensroData[8] = temp[0];
            orgSensroData[9] = temp[1];
            orgSensroData[10] = temp[2];
            orgSensroData[11] = temp[3];
            temp = convertFromIntToByte4(yValue);
            orgSensroData[12] = temp[0];
            orgSensroData[13] = temp[1];
            orgSensroData[14] = temp[2];
            orgSensroData[15] = temp[3];
            temp = convertFromIntToByte4(zValue * -1);
            orgSensroData[16] = temp[0];
            orgSensroData[17] = temp[1];
            orgSensroData[18] = temp[2];
            orgSensroData[19] = temp[3];
            return orgSensroData;
        } else if (type == Sensor.TYPE_GYROSCOPE) {
            orgSensroData[7] = 1;
            temp = convertFromIntToByte4(xValue);
            gyroSensroData[8] = temp[0];
            gyroSensroData[9] = temp[1];
            gyroSensroData[10] = temp[2];
            gyroSensroData[11] = temp[3];
            temp = convertFromIntToByte4(yValue);
            gyroSensroData[12] = temp[0];
            gyroSensroData[13] = temp[1];
            gyroSensroData[14] = temp[2];
            gyroSensroData[15] = temp[3];
            temp = convertFromIntToByte4(zValue);
            gyroSensroData[16] = temp[0];
            gyroSensroData[17] = temp[1];
            gyroSensroData[18] = temp[2];
            gyroSensroData[19] = temp[3];
            return gyroSensroData;
        } else {
            // Any other type returns the orientation buffer untouched, holding whatever earlier
            // calls wrote.
            return orgSensroData;
        }
    }

    /**
     * Func: convertFromIntToByte4(args) Desc: convert from int to byte
     *
     * @param value value
     * @return array of byte
     */
    private static byte[] convertFromIntToByte4(int value) {
        // Zero takes the positive path and yields four zero bytes.
        return value >= 0 ? convertFromPastiveIntToByte4(value) : convertFromNegativeIntToByte4(value);
    }

    /**
     * Func: convertFromPastiveIntToByte4(args) Desc: convertFromPastiveIntToByte4
     *
     * @param value value
     * @return array of byte
     */
    private static byte[] convertFromPastiveIntToByte4(int value) {
        byte[] result = new byte[4];
        int[] temp = new int[4];
        int tempResult;
        // Peels base-256 digits from the low end, filling from index 3 down so the result is
        // big-endian: 300 gives {0,0,1,44}.
        temp[3] = value % 256;
        tempResult = (value - temp[3]) / 256;
        temp[2] = tempResult % 256;
        tempResult = (tempResult - temp[2]) / 256;
        temp[1] = tempResult % 256;
        // Casting digits 128 to 255 to byte stores them as negative Java bytes with the same bit
        // pattern.
        temp[0] = ((tempResult - temp[1]) / 256) % 256;
        result[0] = (byte) temp[0];
        result[1] = (byte) temp[1];
        result[2] = (byte) temp[2];
        result[3] = (byte) temp[3];
        return result;
    }

    /**
     * Func: convertFromNegativeIntToByte4(args) Desc: convertFromNegativeIntToByte4
     *
     * @param value value
     * @return array of byte
     */
    private static byte[] convertFromNegativeIntToByte4(int value) {
        byte[] result = {(byte) -1, (byte) -1, (byte) -1, (byte) -1};
        // Converts -value-1, which is non-negative, then subtracts each digit from 0xFF to
        // complement it: -2 becomes 1, so {0,0,0,1} turns into {-1,-1,-1,-2}, i.e. 0xFFFFFFFE.
        byte[] tempResult = convertFromPastiveIntToByte4(((value * -1) - 1));
        result[0] = (byte) (result[0] - tempResult[0]);
        result[1] = (byte) (result[1] - tempResult[1]);
        result[2] = (byte) (result[2] - tempResult[2]);
        result[3] = (byte) (result[3] - tempResult[3]);
        return result;
    }
}
