/*
 * Static helpers that read the CPU model and the frequency of cpu0 from /proc/cpuinfo and the
 * cpufreq files, and test total and available RAM against fixed thresholds through
 * ActivityManager. The frequency getters return the raw text in kHz, and isHighFrequency turns
 * that text into a yes or no answer by way of isNumeric. On I/O failure the methods fall back to
 * "N/A", null or a partly filled string rather than throwing. No state is shared between the
 * methods.
 */
package com.cymezo.idpicture.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuManager {

  /**
   * 频率数值除以 1000000 后不小于 1.7 时返回 true
   */
  public static boolean isHighFrequency(String cpuRate){
    try{
       // Treats the value as kHz, so dividing by 1000000 gives GHz. For example, "1800000" gives
       // 1.8 and true, while "1600000" gives 1.6 and false. The empty string passes isNumeric but
       // makes parseInt throw, so it returns false. Digit strings larger than int, such as
       // "3000000000", also throw and return false.
       return   isNumeric(cpuRate) &&  (double) Integer.parseInt(cpuRate) / 1000000.0 >= 1.7;
    }catch (NumberFormatException e){
      return false;
    }
  }

  /**
  * 获取CPU型号
  */
  public static String getCpuModel()
  { //读取CPU信息
      FileReader inputStream = null;
      try {
          inputStream = new FileReader("/proc/cpuinfo");
          BufferedReader bufferedReader = new BufferedReader(inputStream);
          String value = bufferedReader.readLine();
          // Splits only at the first colon that is followed by whitespace. For example, "Processor
          // : AArch64 Processor rev 4" gives "AArch64 Processor rev 4" as the second part.
          String[] array = value.split(":\\s+", 2);
          for (int i = 0; i < array.length; i++) {
          }
          return array[1];
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      } finally {
          if (inputStream != null) {
              try {
                  inputStream.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
      // Reached only after an I/O error, so null means the file could not be read.
      return null;

  }
  /**
  * 获取cpu最小频率
  */
  public static String getMinFreq() {
      String result = "";
      ProcessBuilder cmd;
      try {
          String[] args = {"/system/bin/cat",
                  "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
          cmd = new ProcessBuilder(args);
          Process process = cmd.start();
          InputStream in = process.getInputStream();
          byte[] re = new byte[24];
          while (in.read(re) != -1) {
              // The buffer is decoded whole, including the unused zero bytes after a short read.
              result = result + new String(re);
          }
          in.close();
      } catch (IOException e) {
          e.printStackTrace();
          return "N/A";
      }
      // trim removes every character up to U+0020, so it strips the trailing newline and the zero
      // bytes left from the buffer.
      return result.trim();
  }
  /**
  * 获取cpu当前频率
  */
  public static String getCurFreq() {
      String result = "N/A";
      try (FileReader fr = new FileReader(
                  "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
           BufferedReader br = new BufferedReader(fr)) {
          String text = br.readLine();
          // Returns "N/A" unchanged if the file is missing or cannot be read.
          result = text.trim();
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      return result;
  }


  /**
  * 获取最高频率
  */
  public static String getMaxFreq() {
      String result = "";
      ProcessBuilder cmd;
      try {
          String[] args = {"/system/bin/cat",
                  "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
          cmd = new ProcessBuilder(args);
          Process process = cmd.start();
          InputStream in = process.getInputStream();
          byte[] re = new byte[24];
          while (in.read(re) != -1) {
              result = result + new String(re);
          }
          in.close();
      } catch (IOException e) {
          e.printStackTrace();
          return "N/A";
      }
      return result.trim();
  }



  /**
  * 判断是不是一个数字
  *
  * @return boolean
  */
  public static boolean isNumeric(String str) {
      // The whole string must match, and the star also accepts the empty string. For example,
      // "123" is true, while "12a" and "-5" are false.
      Pattern pattern = Pattern.compile("[0-9]*");
      Matcher isNum = pattern.matcher(str);
      if (!isNum.matches()) {
          return false;
      }
      return true;
  }


  public static String getCpuInfo() {
      String str1 = "/proc/cpuinfo";
      String str2 = "";
      String[] cpuInfo = {"", ""};  //1-cpu型号      2-cpu频率
      String[] arrayOfString;
      int num = 8192;
      try {
          FileReader fr = new FileReader(str1);
          BufferedReader localBufferedReader = new BufferedReader(fr, num);
          str2 = localBufferedReader.readLine();
          // Splits on runs of whitespace and skips the label and the colon tokens. For example,
          // "Processor : AArch64 rev 4" gives the model "AArch64 rev 4 ", with a space after every
          // word.
          arrayOfString = str2.split("\\s+");
          for (int i = 2; i < arrayOfString.length; i++) {
              cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
          }
          str2 = localBufferedReader.readLine();
          arrayOfString = str2.split("\\s+");
          // Takes the third token of the second line, which is the value after the label and the
          // colon.
          cpuInfo[1] += arrayOfString[2];
          localBufferedReader.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
      // If reading fails partway, whatever was collected is still returned, possibly with empty
      // model or rate parts.
      return "cpu model:"+cpuInfo[0]+"cpu rate:"+cpuInfo[1];
  }

  /**
   * 获取内存信息
   *
   * @param paramContext Context
   * @return ActivityManager.MemoryInfo
   */
  @TargetApi(3)
  private static ActivityManager.MemoryInfo getMemoryInfo(Context paramContext) {
    // Fills a fresh MemoryInfo from the system service each time it is called, so the figures are
    // current.
    ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
    localActivityManager.getMemoryInfo(localMemoryInfo);
    return localMemoryInfo;
  }

  public static boolean hasLargeTotalMemory(
          AppCompatActivity paramContext) {
    // A null activity counts as large memory.
    if (paramContext == null)
      return true;
    ActivityManager.MemoryInfo localMemoryInfo_ = getMemoryInfo(paramContext);
    if (localMemoryInfo_ != null) {
      // Converts bytes to MiB. A 4 GiB device gives 4096 and returns false, a 6 GiB device gives
      // 6144 and returns true, and a reading of 0 also returns true.
      double tmp  = localMemoryInfo_.totalMem *1.0/ 1048576.0;
      if(tmp > 0 && tmp<=5000){
        return false;
      }
    }
    return true;
  }

  public static boolean hasLargeAvailMemory(AppCompatActivity paramContext){
    if (paramContext == null)
      return true;
    ActivityManager.MemoryInfo localMemoryInfo_ = getMemoryInfo(paramContext);
    if (localMemoryInfo_ != null) {
      // Uses the same MiB conversion with a 1500 limit. For example, 1024 MiB free returns false
      // and 2048 MiB free returns true.
      double tmp  = localMemoryInfo_.availMem *1.0 / 1048576.0;
      if(tmp > 0 && tmp<=1500){
        return false;
      }
    }
    return true;
  }
}
