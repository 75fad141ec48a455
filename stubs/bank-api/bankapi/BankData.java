/*
 * Stands in for the bank's mobile API server: written from the app's calls and the API's contract, not from the
 * bank. The server's state, seeded from stubs/bank-api/bank-data.json; the field names are the JSON names.
 */
package bankapi;

import java.util.ArrayList;
import java.util.List;

public class BankData {
    public Config config;
    public List<User> users = new ArrayList<>();

    public static class Config {
        public String mobileAppId;
        public String mobileAppVersion;
        public boolean requireSecurityQuestion;
        public int attemptLimit;
        public long tokenLifetimeSeconds;
        public String runDate;
        public int termsVersion;
        public String termsHtml;
        public List<Frequency> frequencies = new ArrayList<>();
        public MenuItem menu;
        public List<Contact> contacts = new ArrayList<>();
        public List<PublicPayee> publicPayees = new ArrayList<>();
    }

    public static class Frequency {
        public String code;
        public String description;
    }

    public static class MenuItem {
        public String id;
        public String description;
        public List<MenuItem> menuList;
    }

    public static class Contact {
        public String contactDescription;
        public String phone;
        public String email;
        public String webUrl;
    }

    public static class PublicPayee {
        public String payeeClientNumber;
        public String publicPayeeCode;
        public String name;
        public String effDateString;
        public String description;
        public String descriptionAnalysis;
        public String descriptionParticulars;
        public String descriptionReference;
        public String accountNumber;
    }

    public static class User {
        public String username;
        public String passwordHash;
        public String status;
        public int termsVersionSeen;
        public int failedPasswords;
        public int failedAnswers;
        public List<Question> questions = new ArrayList<>();
        public List<Account> accounts = new ArrayList<>();
        public List<Payee> payees = new ArrayList<>();
        public List<AutomaticPayment> automaticPayments = new ArrayList<>();
    }

    public static class Question {
        public long questionId;
        public String question;
        public String answer;
    }

    public static class Account {
        public String accountExternalNumber;
        public String productCode;
        public String moduleId;
        public String accountType;
        public String accountName;
        public String productDesc;
        public String bankAccountNumber;
        public double balance;
        public double creditLimit;
        public boolean transferableFrom;
        public boolean transferableTo;
        public boolean billPayable;
        public long nextSequence;
        // in sequence order, oldest first
        public List<Transaction> transactions = new ArrayList<>();
    }

    public static class Transaction {
        public String trancode;
        public long transactionSequence;
        public String transactionDate;
        public String description;
        public double amount;
        public String creditORDebit;
        public String postingreference = "";
        public String transactionMethod = "";
        public String transactionTime = "09:00:00";
        public String affectsCurrentBalance = "Y";
        public String intlTransactionDescription = "";
    }

    public static class Payee {
        public String payeeId;
        public String payeeRef;
        public String payeeName;
        public String payeeType;
        public String payeeDescription;
        public String bankAccountNumber;
        public String bankAccountName;
        public String preferenceSequence;
        public String particulars;
        public String analysis;
        public String reference;
        public String payeeClientNumber;
        public String publicPayeeCode;
    }

    public static class AutomaticPayment {
        public String payeeId;
        public String payeeRef;
        public String paymentFrequencyCode;
        public String productCode;
        public String accountExternalNumber;
        public double amount;
        public String firstPaymentDate;
        public String finalPaymentDate;
        public String particulars;
        public String analysis;
        public String reference;
        public String automaticPaymentReference;
    }

    public static class Device {
        public User user;
        public String pinHash;
        public String deviceType;
        public int failedPins;
    }

    public static class Token {
        public User user;
        public String uuid;
        public String deviceType;
        public long expiresAt;
        // false (PHASE1) until the keep-safe answer, true (FULL) after it or after a PIN login
        public boolean full;
    }

    // request bodies

    public static class KeepSafeAnswer {
        public long questionId;
        public List<Input> inputs;

        public static class Input {
            public int position;
            public String input;
        }
    }

    public static class UpdatePin {
        public String uuid;
        public String pin;
    }

    public static class Transfer {
        public String fromExternalAccountNumber;
        public String toExternalAccountNumber;
        public String fromProductCode;
        public String toProductCode;
        public long effectiveDate;
        public double amount;
        public String fromTransactionDescription;
        public String toTransactionDescription;
    }

    // PayPayeeData and PayAccountData alike
    public static class Payment {
        public String payeeId;
        public String payeeRef;
        public String bankAccountNumber;
        public String payeeAccountName;
        public String analysis;
        public String reference;
        public String productCode;
        public String accountExternalNumber;
        public double amount;
        public String paymentDate;
        public String particulars;
    }
}
